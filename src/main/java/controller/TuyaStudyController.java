package controller;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;

import study.StudyController;

/** A study host for Tuya remotes: learning starts by sending the remote a study packet. */
public interface TuyaStudyController extends StudyController {

    boolean startStudy(DeviceControllerObject device, CommandList.Command studyPacket);
}
