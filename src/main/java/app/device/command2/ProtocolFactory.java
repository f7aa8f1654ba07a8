/*
 * Maps a device's numeric protocol to three things: a command builder, an empty device-state
 * object and a response parser. It then uses them to build query, switch and set commands and to
 * decode replies. Builders are made by createBuilder, configured from the device record in
 * createBuilderFor, and kept per device id in the static builderCache. Every build method ends by
 * passing a non-null command to CommandList.setCommandValue with the device. Replies go through
 * decodeMessage, which picks a parser by protocol or tries the static parser list in order.
 * CachedQueryCommandHelper keeps the query commands built for each device and pushes them onto a
 * CommandQueueThread, reusing them on later polls.
 */
package app.device.command2;

import android.text.TextUtils;

import app.command.CommandQueueThread;
import app.command.ThirdPartyCloudDeviceHelper;
import app.device.command.CommandList;
import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.heatpump.*;
import app.modbus.parser.*;
import app.util.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.jalrolor.app.smartlink.R;

/**
 * All members are static. The same protocol number is looked up separately in createBuilder,
 * createMessage and findBuilderByType, so a new protocol needs a case in each of them. Without a
 * findBuilderByType case, its replies are decoded only by the fallback scan in decodeMessage.
 */
public class ProtocolFactory {
	/**
	 * Shared by every static build method that calls getOrCreate and by
	 * CachedQueryCommandHelper.tryRemove. It is assigned once, at the end of the static block.
	 */
	private static LruBuilderCache builderCache = null;

	/**
	 * A parser that answers null to every input. findBuilderByType returns it for protocol 115, so
	 * decodeMessage stops with a null state for those commands instead of falling back to scanning
	 * the whole list.
	 */
	private static ParserFactory nullBuilder = new ParserFactory() {
		@Override
		public DeviceState createResponse(String hexData, long paramLong) {
			return null;
		}

		@Override
		public DeviceState createResponseFor(String hexData, Command command) {
			return null;
		}
	};

	/**
	 * Order is significant. findBuilderByType returns entries by position (0 to 68 for the 69
	 * entries added below), and decodeMessage's fallback tries them in this order, keeping the
	 * first non-null result. Inserting or removing an entry shifts every later position that
	 * findBuilderByType relies on. The 100 is only the initial capacity.
	 */
	private static List<ParserFactory> builders = new ArrayList<>(100);

	static {
		// Positions 0 to 4 serve protocols 1, 2, 3, 4 and 7. The same class is added again at
		// position 15 with argument 8 for protocol 8.
		builders.add(new powerSettingDialog(1));
		builders.add(new Modbus002YlControllerParser());
		builders.add(new ModbusMiniIcs003ControllerParser());
        builders.add(new Modbus004MeterControllerParser());
        builders.add(new ElectricMeterParser2());

		// Positions 5 to 8 serve protocols 6, 13, 5 and 12.
		builders.add(new AirwellAcHostParser());
		builders.add(new Modbus485CoilStatusParser());
		builders.add(new McquayAcHostParser());
		builders.add(new ModbusExtraStatusParser());

		// Positions 9 and 10 serve protocols 14 and 15.
		builders.add(new Modbus485Parser014());
		builders.add(new Modbus485TenthsParser());

		// Positions 11 to 18 serve protocols 30, 32, 41 to 45, 19, 8, 35, 33 and 34, in that
		// order.
		builders.add(new BleManager());
		builders.add(new ControllerStatusQueryParser());
		builders.add(new Rf433ControllerParser());
		builders.add(new CloudApi());
		builders.add(new powerSettingDialog(8));
		builders.add(new ElectricMeter035QueryParser());
		builders.add(new FlowMeterQueryParser());
		builders.add(new InstantFlowQueryParser());

		// Position 19 serves protocol 26, and position 20 serves both 36 and 65.
		builders.add(new BleDeviceConnectEvent());
		builders.add(new ElectricMeter036QueryParser());

		// Positions 21 to 32 serve protocols 9, 37, 16, 17, 61, 62, 39, 63, 60, 64, 67 and 66.
		builders.add(new Modbus485YlControllerParser());
		builders.add(new Modbus037Parser());
		builders.add(new Modbus485Parser016());
		builders.add(new FlowMeterStatusParser());
		builders.add(new Modbus061Parser());
		builders.add(new Modbus062ControllerParser());
		builders.add(new Modbus039Parser());
		builders.add(new Modbus063WaterMeterParser());
		builders.add(new Modbus060Parser());
		builders.add(new IrRf433ControllerParser());
		builders.add(new Modbus067WaterMeterParser());
		builders.add(new Modbus066ControllerParser());

		// Positions 33 to 45 serve protocols 68, 69, 70, 75, 76, 79, 78, 71, 83 and 108 (shared),
		// 80, 84, 81 and 82.
		builders.add(new Modbus068ElectricMeterParser());
		builders.add(new RegisterStatusParser());

		builders.add(new Modbus070ControllerParser());
		builders.add(new Gateway075ControllerParser());
		builders.add(new Modbus076ControllerParser());
		builders.add(new Modbus485Controller079Parser());
		builders.add(new Modbus485Controller078Parser());
		builders.add(new Modbus071ControllerParser());
		builders.add(new SettingStateParser());
		builders.add(new Modbus485ACHostControllerParser());
		builders.add(new FullStatusParser());
		
		builders.add(new Modbus485Controller081Parser());
		builders.add(new Modbus485Controller082Parser());

		// Positions 46 to 51 serve protocols 87, 88, 91, 89, 90 and 92.
		builders.add(new ControllerParser());

		builders.add(new VrfStatusParser());
		builders.add(new AcStatusParser());
		builders.add(new ElectricMeterParser());
		builders.add(new WaterMeterParser());
		builders.add(new FrequencyStateParser());


		// Position 52 has no case in findBuilderByType and is reached only by the fallback scan.
		// Position 53 serves protocol 94.
		builders.add(new AcFullStatusParser());
		builders.add(new AcExtendedStatusParser());
		
		// Positions 54 to 68 serve protocols 95, 98, 100, 97, 101, 104, 105, 106, 107, 109, 110,
		// 111, 113, 112 and 114.
		builders.add(new Modbus485Meter095ControllerParser());
		builders.add(new Modbus485EsconAcParser());
		
		builders.add(new Modbus485EsconXinfengAhuParser());
		
		builders.add(new EsconGatewayParser());
		
		builders.add(new Modbus485EsconShuiliParser());
		builders.add(new Modbus485Meter104ControllerParser());
		
		builders.add(new Modbus485MeidiCcm18AcParser());
		
		builders.add(new FlowMeterParser());
		builders.add(new Modbus485BitStatusParser());
		builders.add(new Modbus109ControllerParser());
		
		builders.add(new Modbus093AcControllerParser());
		
		builders.add(new Modbus111AcControllerParser());
		
		builders.add(new AirConditionerParser113());
		builders.add(new AirConditionerParser111());
		builders.add(new EnvironmentSensorParser());
		
		// Holds at most 200 per-device command builders keyed by the record id. It is created after the
		// list is filled, but it does not depend on the list.
		builderCache = new LruBuilderCache(200);
	}

	/**
	 * 为自动查询创建命令
	 */
	public static Command buildAutoQueryCommand(DeviceControllerObject device, int upCommand, int index) {
		// The builder comes from the per-id cache, so repeated polls of one device reuse one
		// configured builder. It returns null only when the device's protocol has no builder in
		// createBuilder, such as 93.
		BaseCommandBuilder protocolCommandBuilderImpl = builderCache.getOrCreate(device);
		if (protocolCommandBuilderImpl == null) {
			DebugLog.logError("ProtocolFactory", "buildAutoQueryCommand protocolCommandBuilderImpl==null");
			return null;
		}
		// The special values of upCommand and index are resolved inside buildCommand.
		return buildCommand(device, protocolCommandBuilderImpl, upCommand, index);

	}

	/**
	 * Builds a command with the given builder; an index of -1 selects command 3,
	 * an upCommand of -1 selects the default query command.
	 */
	public static Command buildCommand(DeviceControllerObject device, BaseCommandBuilder protocolCommandBuilderImpl, int upCommand, int index) {
		// The index test runs first, so index -1 forces upCommand 3 whatever was passed. For
		// example, (-1, -1) yields upCommand 3, not the auto-query id. Only when index is not -1
		// does an upCommand of -1 become R.id.command_query_auto.
		if (index == -1) {
			upCommand = 3;
		} else if (upCommand == -1) {
			upCommand = R.id.command_query_auto;
		}

		// The builder may return null for a pair it does not support; null is passed straight back
		// to the caller.
		Command command = protocolCommandBuilderImpl.buildCommand(upCommand, index);
		if (command != null) {
			// Applied only to a non-null command. Every build method in this class ends with the
			// same step.
			CommandList.setCommandValue(command, device);
		}
		return command;
	}

	/**
	 * Uses createBuilderFor rather than the cache, so each call gets a fresh builder. That builder
	 * does not share state with the cached one for this device.
	 */
	public static Command buildRF433SetCommand(DeviceControllerObject device, int upCommand, int index) {
		BaseCommandBuilder protocolCommandBuilderImpl = createBuilderFor(device);
		if (protocolCommandBuilderImpl == null) {
			DebugLog.logError("ProtocolFactory", "buildRF433SetCommand protocolCommandBuilderImpl==null");
			return null;
		}
		return buildRF433SetCommandFor(device, upCommand, protocolCommandBuilderImpl, index);
	}

	/**
	 * Like buildRF433SetCommand
	 */
	public static Command buildRF433SetCommandFor(DeviceControllerObject device, int upCommand, BaseCommandBuilder protocolCommandBuilderImpl, int index) {
		Command command = null;
		// Only ShortFrameBuilder, which createBuilder makes for protocols 41 to 45, produces a
		// command here. Any other builder type yields null.
		if (protocolCommandBuilderImpl instanceof ShortFrameBuilder) {
			command = ((ShortFrameBuilder) protocolCommandBuilderImpl).createResult2(upCommand, index);
		}
		if (command != null) {
			CommandList.setCommandValue(command, device);
		}
		return command;
	}

    /**
     * Only protocols 9 and 8 are handled, and only when the builder has the matching type:
     * ExtendedClimateCommands and ProtocolCommandBuilder, as createBuilder makes for those
     * numbers. Every other combination returns null.
     */
    public static Command buildParamCommand(DeviceState state, DeviceControllerObject device, BaseCommandBuilder builder, int index) {
        Command command = null;
        int protocol = device.protocol;
        if(protocol == 9) {
            if(builder instanceof ExtendedClimateCommands) {
                command = ((ExtendedClimateCommands)builder).buildExtraCommand(state, index);
            }
        } else if (protocol == 8) {
            if(builder instanceof ProtocolCommandBuilder) {
                command = ((ProtocolCommandBuilder)builder).buildCommandFor(state, index);
            }
        }
        if (command != null) {
            CommandList.setCommandValue(command, device);
        }
        return command;
    }

	/**
	 * Builds the on/off command for a device and, for some protocols, a chain of extra commands
	 * linked through parentCommand. The returned head is sent first. In every chain of two or more
	 * commands built here, the last link gets needsAck, the links after the head get silent and
	 * flagZ, and the head usually gets silent and expectsReply. Only the head is passed to
	 * setCommandValue at the end. Links from buildSetTempCommand or buildSetModeCommand already
	 * got it inside those methods, while links made directly by the builder do not get it here.
	 */
	public static Command buildSystemSwitchCommandFor(DeviceState state, DeviceControllerObject device, BaseCommandBuilder builder, boolean isOpen) {
		Command command = null;
		int protocol = device.protocol;
		// When protocol 6 is switched on, the chain is switch, then set temperature, then set
		// mode. The state must be an AirwellFaultController, which createMessage(6) creates.
		if (protocol == 6) {
			command = builder.buildSwitchCommand(state, isOpen);
            if(isOpen) {
	            AirwellFaultController airwellController = (AirwellFaultController)state;
	            command.silent = true;
	            command.expectsReply = true;
	            // Starting point for the temperature link; it is adjusted by the model type below.
	            float shouldSettedTemp = airwellController.leaveWaterTemp;
                DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_006 \u5f53\u524dleave_water_temp=" + shouldSettedTemp);
	            int modelType = airwellController.modelType;
	            // A model type of 0 is treated as 1, both for the temperature offset and for the
	            // mode written by the third link.
	            if (modelType == 0) {
		            modelType = 1;
	            }
	            // Model type 1 lowers the temperature by 4 and model type 4 raises it by 4; any
	            // other type keeps it unchanged. Example: leaveWaterTemp 12.0 with model type 0
	            // becomes type 1, so the link sets 8.0. The same 12.0 with type 4 sets 16.0.
	            if (modelType == 1) {
		            shouldSettedTemp-=4.0F;
		            DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_006 \u5236\u51b7 settedTemp=" + shouldSettedTemp);
	            } else if (modelType == 4) {
		            shouldSettedTemp+=4.0F;
		            DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_006 \u5236\u70ed settedTemp=" + shouldSettedTemp);
	            }

	            // Second link of the chain, built through buildSetTempCommand, which only builds
	            // for an ExtendedCommandBuilder.
	            Command linkedCommand = buildSetTempCommand(state, device, builder, shouldSettedTemp);
	            command.parentCommand = linkedCommand;

	            linkedCommand.silent = true;
	            linkedCommand.flagZ = true;

	            // The mode link is attached to the temperature link, not to the head, making it
	            // the third and final step.
	            linkedCommand = buildSetModeCommand(state, device, builder, modelType);
	            command.parentCommand.parentCommand = linkedCommand;
	            linkedCommand.silent = true;
	            linkedCommand.needsAck = true;
	            linkedCommand.flagZ = true;
            }
		} else if (protocol == 5) {
			// For protocol 5 the head switch command is marked silent and expecting a reply
			// whenever it switches on, even when no link follows. The state must be a
			// HeatPumpState2, as createMessage(5) creates.
			command = builder.buildSwitchCommand(state, isOpen);
			if (isOpen) {
				HeatPumpState2 heatPumpState = (HeatPumpState2)state;
                command.silent = true;
                command.expectsReply = true;
                float setTemp = heatPumpState.getSetTemp();
                DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_005 \u5f53\u524d getHostSetTemp=" + setTemp);
				// Model type 1 with a set temperature above 14 adds a link that sets exactly 14.
				// Example: 20.0 leads to a 14.0 link, while 14.0 itself adds nothing.
				if (heatPumpState.modelType == 1 && setTemp > 14.0f) {
                    DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_005 WORK_MODE_COLD \u8c03\u6574 HostSetTemp = " + 14.0f);
					Command setTempCommand = buildSetTempCommand(state, device, builder, 14.0f);
					command.parentCommand = setTempCommand;
					setTempCommand.silent = true;
					setTempCommand.flagZ = true;
					setTempCommand.needsAck = true;
				} else if (heatPumpState.modelType == 4 && setTemp <= 45.0f) {
                    DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_005 WORK_MODE_HOT \u8c03\u6574 HostSetTemp = " + 45.0f);
					Command setTempCommand = buildSetTempCommand(state, device, builder, 45.0f);
					command.parentCommand = setTempCommand;
					setTempCommand.silent = true;
					setTempCommand.flagZ = true;
					setTempCommand.needsAck = true;
				}
			}
		} else if (protocol == 83) {
			if (isOpen) {
				ModbusSwitchController switchController = (ModbusSwitchController) state;
				if (builder instanceof DimmableCommandBuilder) {
					DimmableCommandBuilder dimmableBuilder = (DimmableCommandBuilder) builder;
					int command_switch = switchController.commandCode;
					// With commandCode 0 and minValue 0, a position of 25 is written first and the
					// switch-on follows as the second link.
					if (command_switch == 0 && switchController.minValue == 0) {
						command = dimmableBuilder.buildPositionCommand(state, 25);
						command.silent = true;
						command.expectsReply = true;
						Command switchCommand = dimmableBuilder.buildSwitchCommand(state, isOpen);
						command.parentCommand = switchCommand;
						switchCommand.silent = true;
						switchCommand.flagZ = true;
						switchCommand.needsAck = true;
                        DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_083 command_switch \u6ca1\u6709\u8bbe\u7f6e\u9891\u7387\uff0c\u5148\u8c03\u6574 set_frequency = 25\u518d\u5f00\u673a");
					} else if (command_switch != 1 || switchController.minValue == 0) {
                        DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_083 command_switch \u751f\u6210\u5f00\u673a\u6307\u4ee4");
						command = builder.buildSwitchCommand(state, true);
					} else {
						// 先关机,在开机
						command = dimmableBuilder.buildSwitchCommand(state, (!isOpen));
						command.silent = true;
						command.expectsReply = true;
						Command switchCommand = dimmableBuilder.buildSwitchCommand(state, isOpen);
						command.parentCommand = switchCommand;
						switchCommand.silent = true;
						switchCommand.flagZ = true;
						switchCommand.needsAck = true;
                        DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_083 command_switch CMD\u5df2\u7ecf\u5199\u5165\u4e860x01, \u6211\u4eec\u5c1d\u8bd5\u5148\u5173\u673a\u518d\u5f00\u673a");
					}
				}
			} else {
                DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_083 command_switch \u751f\u6210\u5173\u673a\u6307\u4ee4");
				// Switching off is always a single plain switch command for this protocol.
				command = builder.buildSwitchCommand(state, isOpen);
			}
		} else if (protocol == 92) {
			// For protocol 92, switching off is a single switch command. Switching on needs a
			// Modbus485Controller state and an AirConditionerCommandBuilder; any other builder
			// leaves the command null.
			if (!isOpen) {
                DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_092 command_switch \u5173\u673a");
				command = builder.buildSwitchCommand(state, isOpen);
			}
		        	
            else {
                Modbus485Controller modbusController = (Modbus485Controller) state;
                if (builder instanceof AirConditionerCommandBuilder) {
                    AirConditionerCommandBuilder protocolBuilder = (AirConditionerCommandBuilder) builder;
					// With maxValue 0 the chain is standard level, then switch on, then position
					// 25. With any other maxValue it is standard level, then switch on. In both
					// cases the last link carries needsAck.
					if (modbusController.maxValue == 0) {
						command = protocolBuilder.buildStandardLevelCommand(modbusController);
						command.silent = true;
						command.expectsReply = true;
						Command switchCommand = protocolBuilder.buildSwitchCommand(modbusController, isOpen);
						command.parentCommand = switchCommand;
						switchCommand.silent = true;
						switchCommand.flagZ = true;
						Command positionCommand = protocolBuilder.buildPositionCommand(modbusController, 25);
						command.parentCommand.parentCommand = positionCommand;
						positionCommand.silent = true;
						positionCommand.flagZ = true;
						positionCommand.needsAck = true;
                        DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_092 command_switch \u5148\u521d\u59cb\u5316\uff0c\u5f00\u673a\uff0c\u5728\u8c03\u6574set_frequency");
					} else {
						command = protocolBuilder.buildStandardLevelCommand(modbusController);
						command.silent = true;
						command.expectsReply = true;
						Command switchCommand = protocolBuilder.buildSwitchCommand(state, true);
						command.parentCommand = switchCommand;
						switchCommand.silent = true;
						switchCommand.flagZ = true;
						switchCommand.needsAck = true;
                        DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_092 command_switch \u5148\u521d\u59cb\u5316\uff0c\u5f00\u673a");
					}
				}
			}
		} else if (protocol == 107) {
			// For protocol 107, switching off uses the next-channel switch set to true, and only
			// for a SceneCommandBuilder.
			if (!isOpen) {
				if (builder instanceof SceneCommandBuilder) {
					command = ((SceneCommandBuilder) builder).buildNextChannelSwitchCommand(state, true);
                    DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_107 command_switch \u95ed\u5408OUT2 \u5173\u673a");
				}
			} else {
				// Switching on expects a ModbusSwitchController2 state. The three cases are
				// checked in order. Switch 1 already on gives a single next-channel command set to
				// false. Otherwise, switch 2 on gives next-channel false followed by channel
				// switch true. With neither on, only channel switch true is sent.
				ModbusSwitchController2 switchController = (ModbusSwitchController2) state;
				if (builder instanceof SceneCommandBuilder) {
					SceneCommandBuilder protocolBuilder = (SceneCommandBuilder) builder;
					if (switchController.isSwitch1On()) {
						command = protocolBuilder.buildNextChannelSwitchCommand(state, false);
                        DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_107 command_switch OUT1\u5df2\u7ecf\u95ed\u5408, \u65ad\u5f00OUT2 \u5f00\u673a");
					} else if (switchController.isSwitch2On()) {
						command = protocolBuilder.buildNextChannelSwitchCommand(state, false);
						command.silent = true;
						command.expectsReply = true;
						Command switchCommand = protocolBuilder.buildChannelSwitchCommand(state, true);
						command.parentCommand = switchCommand;
						switchCommand.silent = true;
						switchCommand.flagZ = true;
						switchCommand.needsAck = true;
                        DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_107 command_switch \u5148\u65ad\u5f00OUT2\uff0c\u518d\u95ed\u5408OUT1 \u5f00\u673a");
					} else {
						command = protocolBuilder.buildChannelSwitchCommand(state, true);
                        DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_107 command_switch OUT2\u5df2\u7ecf\u65ad\u5f00\uff0c\u95ed\u5408OUT1 \u5f00\u673a");
					}
				}
			}
		} else {
			// For protocol 108 the builder is tested as a DimmableCommandBuilder, then used as a
			// LightCommandBuilder, and the state must be a ModbusSwitchController. A builder that
			// fails the test leaves the command null.
			if (protocol == 108) {
				if (builder instanceof DimmableCommandBuilder) {
					LightCommandBuilder dimmableBuilder = (LightCommandBuilder) builder;
                    ModbusSwitchController switchController = (ModbusSwitchController) state;
					if (!isOpen) {
                        DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_083 command_switch \u751f\u6210\u5173\u673a\u6307\u4ee40x07");
                        // Switching off is a single level command with value 0x07 whose resultCode
                        // is set to 23.
                        command = dimmableBuilder.buildLevelCommand(state, 0x07);
						command.resultCode = 23;
					} else if (switchController.minValue == 0) {
						command = dimmableBuilder.buildPositionCommand(state, 25);
						command.silent = true;
						command.expectsReply = true;
						// The mask keeps the low 8 bits only, so the higher bits of statusWord
						// never affect the choice.
						if ((switchController.statusWord & 255) == 51) {
							Command secondLink = dimmableBuilder.buildLevelCommand(state, 15);
							command.parentCommand = secondLink;
							command.parentCommand.silent = true;
							command.parentCommand.flagZ = true;
							command.parentCommand.needsAck = true;
                            DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_108 command_switch \u6ca1\u6709\u8bbe\u7f6e\u9891\u7387\uff0c\u5148\u8c03\u6574 set_frequency = 25 \u518d\u5199CMD 0f");
						} else if ((switchController.statusWord & 255) == 49) {
							Command secondLink = dimmableBuilder.buildLevelCommand(state, 7);
							command.parentCommand = secondLink;
							command.parentCommand.silent = true;
							command.parentCommand.flagZ = true;
							Command thirdLink = dimmableBuilder.buildLevelCommand(state, 15);
							command.parentCommand.parentCommand = thirdLink;
							command.parentCommand.parentCommand.silent = true;
							command.parentCommand.parentCommand.flagZ = true;
							command.parentCommand.parentCommand.needsAck = true;
                            DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_108 command_switch \u6ca1\u6709\u8bbe\u7f6e\u9891\u7387\uff0c\u5148\u8c03\u6574 set_frequency = 25 \u518d\u5199CMD 07 0f");
						} else {
							Command secondLink = dimmableBuilder.buildLevelCommand(state, 0x06);
							command.parentCommand = secondLink;
							command.parentCommand.silent = true;
							command.parentCommand.flagZ = true;
							Command thirdLink = dimmableBuilder.buildLevelCommand(state, 7);
							command.parentCommand.parentCommand = thirdLink;
							command.parentCommand.parentCommand.silent = true;
							command.parentCommand.parentCommand.flagZ = true;
							Command fourthLink = dimmableBuilder.buildLevelCommand(state, 15);
							command.parentCommand.parentCommand.parentCommand = fourthLink;
							command.parentCommand.parentCommand.parentCommand.silent = true;
							command.parentCommand.parentCommand.parentCommand.flagZ = true;
							command.parentCommand.parentCommand.parentCommand.needsAck = true;
                            DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_108 command_switch \u6ca1\u6709\u8bbe\u7f6e\u9891\u7387\uff0c\u5148\u8c03\u6574 set_frequency = 25 \u518d\u5199CMD 06 07 0f");
						}
					} else if (switchController.minValue != 0) {
						// With a non-zero minValue no position is written, and the chain starts at
						// the level matching the low byte. A low byte of 51 gives a single level
						// 15 command with flagZ only and no ack flag. A low byte of 49 gives 7
						// then 15, and any other value gives 6, 7, 15.
						if ((switchController.statusWord & 255) == 51) {
							command = dimmableBuilder.buildLevelCommand(state, 15);
							command.flagZ = true;
                            DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_108 command_switch \u5199CMD 0f");
						} else if ((switchController.statusWord & 255) == 49) {
							command = dimmableBuilder.buildLevelCommand(state, 7);
							command.silent = true;
							command.flagZ = true;
							command.expectsReply = true;
							Command secondLink = dimmableBuilder.buildLevelCommand(state, 15);
							command.parentCommand = secondLink;
							command.parentCommand.silent = true;
							command.parentCommand.flagZ = true;
							command.parentCommand.needsAck = true;
                            DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_108 command_switch \u5199CMD 07 0f");
						} else {
							command = dimmableBuilder.buildLevelCommand(state, 0x06);
							command.silent = true;
							command.flagZ = true;
							command.expectsReply = true;
							Command secondLink = dimmableBuilder.buildLevelCommand(state, 7);
							command.parentCommand = secondLink;
							command.parentCommand.silent = true;
							command.parentCommand.flagZ = true;
							Command thirdLink = dimmableBuilder.buildLevelCommand(state, 15);
							command.parentCommand.parentCommand = thirdLink;
							command.parentCommand.parentCommand.silent = true;
							command.parentCommand.parentCommand.flagZ = true;
							command.parentCommand.parentCommand.needsAck = true;
                            DebugLog.debugPrint("ProtocolFactory", "buildSystemSwitchCommand Modbus485_108 command_switch \u5199CMD 06 07 0f");
						}
					}
				}
			} else {
				// Every protocol not handled above gets one plain switch command with no chain.
				command = builder.buildSwitchCommand(state, isOpen);
			}
		}
		if (command != null) {
			CommandList.setCommandValue(command, device);
		}
		return command;
	}

	/**
	 * 构造系统启停命令
	 */
	public static Command buildSystemSwitchCommand(DeviceState state, DeviceControllerObject device, boolean isOpen) {
		// Same lookup as buildAutoQueryCommand: the builder comes from the per-device cache, and
		// null means the protocol has none.
		BaseCommandBuilder protocolBuilder = builderCache.getOrCreate(device);
		if (protocolBuilder == null) {
			DebugLog.logError("ProtocolFactory", "buildSystemSwitchCommand protocolCommandBuilderImpl==null");
			return null;
		}
		return buildSystemSwitchCommandFor(state, device, protocolBuilder, isOpen);
	}

	/**
	 * 例如修改板卡上设置为的某个数据
	 */
	public static Command buildSetTempCommand(DeviceState state, DeviceControllerObject device, BaseCommandBuilder builder, float value) {
		// Returns null unless the builder is an ExtendedCommandBuilder and a device is given. The
		// float is passed to buildBrightnessCommand.
		Command command = null;
		if ((builder instanceof ExtendedCommandBuilder) && device != null) {
			command = ((ExtendedCommandBuilder) builder).buildBrightnessCommand(state, value);
		}
		if (command != null) {
			CommandList.setCommandValue(command, device);
		}
		return command;
	}

	public static Command buildSetTempAndModeCommand(DeviceState state, DeviceControllerObject device, BaseCommandBuilder builder, int index, float value) {
		Command command = null;
		// Same guard as buildSetTempCommand, but passes an index together with the float.
		if ((builder instanceof ExtendedCommandBuilder) && device != null) {
			command = ((ExtendedCommandBuilder) builder).buildBrightnessCommandWithIndex(state, index, value);
		}
		if (command != null) {
			CommandList.setCommandValue(command, device);
		}
		return command;
	}

	public static Command buildSetIntCommand(DeviceState state, DeviceControllerObject device, BaseCommandBuilder builder, int value) {
		Command command = null;
		// Same guard; the int value goes through buildSpeedCommand.
		if ((builder instanceof ExtendedCommandBuilder) && device != null) {
			command = ((ExtendedCommandBuilder) builder).buildSpeedCommand(state, value);
		}
		if (command != null) {
			CommandList.setCommandValue(command, device);
		}
		return command;
	}

	public static Command buildSetModeCommand(DeviceState state, DeviceControllerObject device, BaseCommandBuilder builder, int value) {
		Command command = null;
		// Same guard; the int value goes through buildModeCommand. The protocol 6 switch chain
		// uses this to write the model type.
		if ((builder instanceof ExtendedCommandBuilder) && device != null) {
			command = ((ExtendedCommandBuilder) builder).buildModeCommand(state, value);
		}
		if (command != null) {
			CommandList.setCommandValue(command, device);
		}
		return command;
	}

	/**
	 * create generial message
	 *
	 * @param category
	 */
	public static DeviceState createMessage(int category) {
		// Returns a new, empty state object for each call, chosen by category. Unmatched
		// categories, and 93 explicitly, return null. Several classes take the category in their
		// constructor so one class can serve two numbers; for example, 1 and 8 both give a
		// TemperatureRegister, and 83 and 108 both give a ModbusSwitchController.
		DeviceState message = null;
		if (category == 0) {
			message = new DeviceState(0);
		} else if (category == 1 || category == 8) {
			message = new TemperatureRegister(category);
		} else if (category == 3) {
			message = new HeatPumpState();
		} else if (category == 2) {
			message = new DeviceStatus();
		} else if (category == 4) {
			message = new StandardDevice();
		} else if (category == 7) {
			message = new ControlFrame(category);
		} else if (category == 6) {
			message = new AirwellFaultController();
		} else if (category == 13) {
			message = new SimpleState();
		} else if (category == 5) {
			message = new HeatPumpState2();
		} else if (category == 12 || category == 15) {
			message = new BaudRate(category);
		} else if (category == 14) {
			message = new FaultStatus();
		} else if (category == 30) {
			message = new DefaultMeterState();
		} else if (category == 32) {
			message = new HeatPumpStatus();
		} else if (DeviceControllerObject.isInRange41To45(category)) {
			message = new ConfigState(category);
		} else if (category == 19) {
			message = new HvacUnitStatus();
		} else if (category == 35) {
			message = new StatusReadResult();
		} else if (category == 33) {
			message = new BatteryStatus();
		} else if (category == 34) {
			message = new ErrorStatus();
		} else if (category == 26) {
			message = new MeterState();
		} else if (category == 36 || category == 65) {
			message = new PowerStatus(category);
		} else if (category == 9) {
			message = new DeviceStatus(9);
		} else if (category == 37) {
			message = new StatusDisplay();
        } else if (category == 16) {
            message = new TempProbeStatus();
        } else if (category == 17) {
			message = new SensorStorageStatus();
		} else if (category == 61) {
			message = new DefaultMeterState(61);
		} else if (category == 62) {
			message = new SystemSwitchStatus();
		} else if (category == 39) {
			message = new InnerUnitStatus();
		} else if (category == 63) {
			message = new FlagStatus();
		} else if (category == 60) {
			message = new WaterTempStatus();
		} else if (category == 64) {
			message = new DeviceRegistry(category);
		} else if (category == 66) {
			message = new SensorReadings(category);
		} else if (category == 68) {
			message = new ProtocolDevice(category);
		} else if (category == 69) {
			message =  new ProbeReadings();
		} else if (category == 70) {
			message = new LevelReading();
		} else if (category == 75) {
			message = new DeviceStateStore();
		} else if (category == 76) {
			message = new SystemSwitchState();

		} else if (category == 79) {
			message = new NoiseReadings();
		} else if (category == 78) {
			message = new WaterQualityReadings();
		} else if (category == 71) {
			message = new FilterStatus();
		} else if (category == 83 || category == 108) {
			message = new ModbusSwitchController(category);
		} else if (category == 80) {
			message = new DeviceStatusInfo();
		} else if (category == 84) {
			message = new HeatPumpStatus3();
		} else if (category == 81) {
			message = new HeatPumpStatus2();
		} else if (category == 82) {
			message = new ElectricHeatPumpStatus();
		} else if (category == 87) {
			message = new DeviceStateStore(category);
		} else if (category == 88) {
			message = new WaterHeaterState(category);
		} else if (category == 91) {
			message = new IndoorTempState(category);
		} else if (category == 89) {
			message = new FullPowerMeterState(category);
		} else if (category == 90) {
			message = new SensorReadings2(category);
		} else if (category == 67) {
			message = new BasicDevice(category);
		} else if (category == 92) {
			message = new Modbus485Controller(category);
		}  else if (category == 93) {
			return null;
		} else if (category == 94) {
			message = new ModbusHeaterController(category);
		} else if (category == 95) {
			message = new StandardDevice(category);
		} else if (category == 97) {
			message = new DeviceGroupController(category);
		}  else if (category == 98) {
			message = new ModbusLevelController(category);
		} else if (category == 100) {
			message = new ModbusMultiModeController(category);
		} else if (category == 101) {
			message = new FaultStatus2(category);
		} else if (category == 104) {
			message = new PowerMeterState(category);
		} else if (category == 105) {
			message = new FaultCode(category);
		} else if (category == 106) {
			message = new SensorReadings2(category);
		} else if (category == 107) {
			message = new ModbusSwitchController2();
		} else if (category == 109) {
			message = new SensorReading(category);
		} else if (category == 110) {
			message = new ModbusFanController(category);
		} else if (category == 111) {
			message = new ModbusPumpController(category);
		} else if (category == 113) {
			message = new ModbusFlagController(category);
		} else if (category == 112) {
			message = new  ModbusSensorController(category);
		} else if (category == 114) {
			message = new SensorReading(category);
		} else if (category == 115) {
			message = new ElectricalReadings(category);
		}
		return message;
	}


	/**
	 * 创建构建器类，它将构建此协议的设备命令
	 *
	 * @param category which command builder to create
	 */
	private static BaseCommandBuilder createBuilder(int category) {
		// Returns a new, unconfigured builder for the protocol, or null when none matches. 93
		// returns null explicitly, which makes getOrCreate and buildAutoQueryCommand return null
		// for such devices. createBuilderFor adds the per-device settings afterwards.
		BaseCommandBuilder builder = null;
		if (category == 1 || category == 8) {
			ProtocolCommandBuilder protocolBuilder = new ProtocolCommandBuilder();
			// Both branches set the same codec code, so protocols 1 and 8 get identically
			// configured builders here.
			if (category == 1) {
				protocolBuilder.setCommandCode(TemperatureRegister.TEMPERATURE_CODEC_DATA);
			} else if (category == 8) {
				protocolBuilder.setCommandCode(TemperatureRegister.TEMPERATURE_CODEC_DATA);
			}
			builder = protocolBuilder;
		} else if (category == 2) {
			builder = new ClimateCommands();
		} else if (category == 3) {
			builder = new ModeCommands();
		} else if (category == 4) {
			builder = new PowerOnCommand();
		} else if (category == 7) {
			builder = new StatusQueryCommand();
		} else if (category == 6) {
			builder = new TempCommands();
		} else if (category == 5) {
			builder = new ConditionalCommands();
		} else if (category == 13) {
			builder = new FanCommands();
		} else if (category == 12 || category == 15) {
			builder = new ReadCommand();
		} else if (category == 14) {
			builder = new FrameCommandBuilder();
		} else if (category == 30) {
			builder = new PollFrameBuilder();
		} else if (category == 32) {
			builder = new Protocol32CommandBuilder();
		} else if (category == 41 || category == 42 || category == 43 || category == 44 || category == 45) {
			builder = new ShortFrameBuilder();
		} else if (category == 19) {
			builder = new TempCommandBuilder();
		} else if (category == 35) {
			builder = new Protocol35CommandBuilder();
		} else if (category == 33) {
			builder = new Protocol33CommandBuilder();
		} else if (category == 34) {
			builder = new Protocol34CommandBuilder();
		} else if (category == 26) {
			builder =  new SpecialFrameBuilder();
		} else if (category == 36 || category == 65) {
			builder = new Protocol36CommandBuilder();
		} else if (category == 9) {
			builder = new ExtendedClimateCommands();
		} else if (category == 37) {
			builder = new ChecksumHelper();
        } else if (category == 16) {
			builder = new SensorCommandBuilder();
        } else if (category == 17) {
			builder = new ThermostatCommandBuilder2();
		} else if (category == 61) {
			builder = new Protocol61CommandBuilder();
		} else if (category == 62) {
			builder = new Protocol62CommandBuilder();
		} else if (category == 39) {
			builder = new Protocol39CommandBuilder();
		} else if (category == 63) {
			builder = new Protocol63CommandBuilder();
		} else if (category == 60) {
			builder = new Protocol60CommandBuilder();
		} else if (category == 64) {
			builder = new LedCommandBuilder();
		} else if (category == 67) {
			builder = new Protocol67CommandBuilder();
		} else if (category == 66) {
			builder = new Protocol66CommandBuilder();
		} else if (category == 68) {
			builder = new Protocol68CommandBuilder();
		} else if (category == 69) {
			builder =  new Protocol69CommandBuilder();
		} else if (category == 70) {
			builder = new Protocol70CommandBuilder();
		} else if (category == 75) {
			builder =  new RawCommandBuilder();
		} else if (category == 76) {
			builder = new DimmerCommandBuilder();
		} else if (category == 79) {
			builder = new ToggleCommandBuilder();
		} else if (category == 78) {
			builder = new FixedCommandBuilder();
		} else if (category == 71) {
			builder = new Protocol71CommandBuilder();
		} else if (category == 83) {
			builder = new CurtainCommandBuilder();
		} else if (category == 80) {
			builder =  new ModeCommandBuilder();
		} else if (category == 84) {
			builder =  new FanCommandBuilder();
		} else if (category == 82) {
			builder =  new LevelCommandBuilder();
		} else if (category == 81) {
			builder =  new SwitchCommandBuilder();
		} else if (category == 87) {
			builder = new PacketCommandBuilder();
		} else if (category == 88) {
			builder =  new HexCommandBuilder();
		} else if (category == 91) {
			builder = new WindowCommandBuilder();
		} else if (category == 89) {
			builder = new DoorCommandBuilder();
		} else if (category == 90) {
			builder =  new ResetCommandBuilder();
		} else if (category == 92)  {
			builder = new AirConditionerCommandBuilder();
		} else if (category == 93) {
			return null;
		} else if (category == 94) {
			builder = new ThermostatCommandBuilder();
		} else if (category == 95) {
			builder = new BlindCommandBuilder();
		} else if (category == 97 || category == 98 || category == 99  || category == 100 || category == 101) {
			builder =  new ModeSpecificCommands(category);
		} else if (category == 104) {
			builder =  new PlugCommandBuilder();
		} else if (category == 105) {
			builder = new TimedCommands();
		} else if (category == 106) {
			builder = new DateCommandBuilder();
		} else if (category == 107) {
			builder = new SceneCommandBuilder();
		} else if (category == 108) {
			builder =  new LightCommandBuilder();
		} else if (category == 109) {
			builder =  new ProbeCommandBuilder();
		} else if (category == 110) {
			builder =  new SwitchCommands();
		} else if (category == 111) {
			builder =  new FanLevelCommands();
		} else if (category == 113) {
			builder = new ValueCommands();
		} else  if (category == 112)  {
			builder = new TempSetCommands();
		} else if (category == 114) {
			builder =  new LevelStepCommand();
		} else if (category == 115) {
			builder = new DefaultCommands();
		}
		return builder;
	}

	public static BaseCommandBuilder createBuilderFor(DeviceControllerObject object) {
		// A null device gives a null builder rather than an exception.
		if (object == null) {
			return null;
		}
		// Each call makes a new builder object. Only LruBuilderCache keeps one per device.
		BaseCommandBuilder protocolBuilder = createBuilder(object.protocol);
		if (protocolBuilder != null) {
			// some protocolBuilder need do something
			if (protocolBuilder instanceof DeviceCommandBuilder) {
				DeviceCommandBuilder protocolImpl = (DeviceCommandBuilder) protocolBuilder;
				ThirdPartyCloudDeviceHelper helper = ThirdPartyCloudDeviceHelper.getInstance();
				cloud.velraria.DeviceInfo device = helper.parseOAuthInfo(object);
				protocolImpl.setDevice(device);
			} else if (protocolBuilder instanceof BaseFrameBuilder) {
				BaseFrameBuilder protocolImpl = (BaseFrameBuilder) protocolBuilder;
				// Frame builders take the Modbus address, the MAC as profile key and the machine
				// number from the device record.
				protocolImpl.setAddressText(object.modbusAddress);
				protocolImpl.setProfileKey(object.mac);
				protocolImpl.setDeviceTypeText(object.modbusMachineNo);
				if (protocolBuilder instanceof Protocol39CommandBuilder) {
					Protocol39CommandBuilder protocol39Builder = (Protocol39CommandBuilder) protocolBuilder;
					// These two builder types also get mode 1 and use the Modbus address as their
					// code.
					protocol39Builder.setMode(1);
					protocol39Builder.setCode(object.modbusAddress);
				} else if (protocolBuilder instanceof HexCommandBuilder) {
					HexCommandBuilder hexBuilder = (HexCommandBuilder) protocolBuilder;
					hexBuilder.setMode(1);
					hexBuilder.setCode(object.modbusAddress);
				} 
			}
			// Tested separately from the chain above, so a builder that is both a BaseFrameBuilder
			// and a ShortFrameBuilder receives both sets of values.
			if (protocolBuilder instanceof ShortFrameBuilder) {
				ShortFrameBuilder stateBuilder = (ShortFrameBuilder) protocolBuilder;
				stateBuilder.setValueText(object.rfAddress);
			}
		}
		return protocolBuilder;
	}

    /**
     * Picks a parser by position in builders; see the order notes on that list. Example: protocol
     * 92 returns position 51, the FrequencyStateParser. Protocol 115 returns nullBuilder, and
     * numbers without a case, such as 93 or 99, return null, which makes decodeMessage scan the
     * whole list.
     */
    public static ParserFactory findBuilderByType(int category) {
        switch(category) {
            case 1:
                return builders.get(0);
            case 2:
                return builders.get(1);
            case 3:
                return builders.get(2);
            case 4:
                return builders.get(3);
            case 7:
                return builders.get(4);
            case 6:
                return builders.get(5);
            case 13:
                return builders.get(6);
            case 5:
                return builders.get(7);
            case 8:
                return builders.get(15);
            case 9:
                return builders.get(21);
            case 12:
                return builders.get(8);
            case 14:
                return builders.get(9);
            case 15:
                return builders.get(10);
            case 16:
                return builders.get(23);
            case 17:
                return builders.get(24);
            case 30:
                return builders.get(11);
            case 32:
                return builders.get(12);
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                return builders.get(13);
            case 19:
                return builders.get(14);
            case 35:
                return builders.get(16);
            case 33:
                return builders.get(17);
            case 34:
                return builders.get(18);
            case 26:
                return builders.get(19);
            case 36:
            case 65:
                return builders.get(20);
            case 37:
                return builders.get(22);
            case 61:
                return builders.get(25);
            case 62:
                return builders.get(26);
            case 39:
                return builders.get(27);
            case 63:
                return builders.get(28);
            case 60:
                return builders.get(29);
            case 64:
                return builders.get(30);
            case 67:
                return builders.get(31);
            case 66:
                return builders.get(32);
            case 68:
                return builders.get(33);
            case 69:
                return builders.get(34);
            case 70:
                return builders.get(35);
            case 75:
                return builders.get(36);

            case 76:
                return builders.get(37);
            case 79:
                return builders.get(38);
            case 78:
                return builders.get(39);
            case 71:
                return builders.get(40);
            case 83:
            case 108:
                return builders.get(41);
            case 80:
                return builders.get(42);
            case 84:
                return builders.get(43);
            case 81:
                return builders.get(44);
            case 82:
                return builders.get(45);
            case 87:
                return builders.get(46);
            case 88:
                return builders.get(47);
            case 91:
                return builders.get(48);
            case 89:
                return builders.get(49);
            case 90:
                return builders.get(50);
            case 92:
                return builders.get(51);
            case 94:
                return builders.get(53);
            case 95:
                return builders.get(54);
            case 98:
                return builders.get(55);
            case 100:
                return builders.get(56);
            case 97:
                return builders.get(57);
            case 101:
                return builders.get(58);
            case 104:
                return builders.get(59);
            case 105:
                return builders.get(60);
            case 106:
                return builders.get(61);
            case 107:
                return builders.get(62);
            case 109:
                return builders.get(63);
            case 110:
                return builders.get(64);
            case 111:
                return builders.get(65);
            case 113:
                return builders.get(66);
            case 112:
                return builders.get(67);
            case 114:
                return builders.get(68);
            case 115:
                return nullBuilder;
            default:
                return null;
        }

    }

	/**
	 * 解析返回的命令，根据命令的类型选择解析器，否则逐个尝试
	 *
	 * @param message
	 * @param command
	 */
	public static DeviceState decodeMessage(String message, Command command) {
        // With a null command, no parser is chosen and every parser in the list is tried with a
        // null command.
        DeviceState state = null;
        ParserFactory builder = null;
        if(command != null) {
            // A command may carry its own parser (useCustomParser or isJsonCommand, + listener).
            builder = (command.useCustomParser || command.isJsonCommand) && command.listener != null ? command.listener : findBuilderByType(command.protocol);
        }

        if(builder != null) {
            // Once a parser is chosen, its answer is final even if it is null; the fallback scan
            // is not attempted.
            state = builder.createResponseFor(message, command);
        } else {
            // The fallback tries every parser in list order and keeps the first non-null state.
            // Earlier entries therefore win when two parsers accept the same reply.
            Iterator<ParserFactory> it = builders.iterator();
            while(it.hasNext()) {
                ParserFactory parser = it.next();
                DeviceState parsed = parser.createResponseFor(message, command);
                if(parsed != null) {
                    state = parsed;
                    break;
                }
            }
        }
		return state;
	}

	/**
	 * LRU
	 */
	public static class LruBuilderCache {
		private HashMap<Long, BaseCommandBuilder> cache;

		/**
		 * The 100 is replaced by the constructor argument; the static cache passes 200.
		 */
		private int capacity = 100;

		public LruBuilderCache(int capacity) {
			this.capacity = capacity;
			// The argument here is only the map's initial capacity. The size limit is enforced by
			// removeEldestEntry.
			cache = new LinkedHashMap<Long, BaseCommandBuilder>(capacity) {
				@Override
				protected boolean removeEldestEntry(Map.Entry eldest) {
					// Checked after each put. With capacity 200, the 201st distinct id makes the
					// size 201, so the eldest entry is removed and the size returns to 200.
					return size() > LruBuilderCache.this.capacity;
				}
			};
		}

		/**
		 * The object must be non-null because its id is read before any check. A null builder,
		 * for a protocol with no builder, is not stored, so such devices are rebuilt and return
		 * null on every call.
		 */
		public synchronized BaseCommandBuilder getOrCreate(DeviceControllerObject object) {
			// The whole lookup-then-insert runs under this object's lock, so two threads asking
			// for the same id get the same builder instead of each creating one.
			BaseCommandBuilder builder = cache.get(object.id);
			if (builder == null) {
				builder = createBuilderFor(object);
				if (builder != null) {
					cache.put(object.id, builder);
				}
			}
			return builder;
		}

		/**
		 * Returns the removed builder, or null if none was cached. The next getOrCreate for that
		 * id builds a new one from the device's current fields.
		 */
		public synchronized BaseCommandBuilder removeBuilder(long sid) {
			return cache.remove(sid);
		}
	}

	/**
	 * A helper class to help create/remove query command quickly.
	 */
	public static class CachedQueryCommandHelper {
		/**
		 * Up to 100 device lists, evicted in insertion order. The map is also the lock that guards
		 * queue operations in most methods below.
		 */
		private HashMap<Long, List<Command>> pendingCommands;
		private CommandQueueThread queue;
		/**
		 * Optional. When it is null, tryCommit requeues every cached command.
		 */
		private CommandList.Filter checker;

		public CachedQueryCommandHelper(CommandQueueThread _queue, CommandList.Filter _checker) {
			// The 100 here is the initial size; removeEldestEntry below enforces the limit.
			pendingCommands = new LinkedHashMap<Long, List<Command>>(100) {
				@Override
				protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
					// After a put brings the map to 101 lists, the earliest-inserted device's list
					// is dropped. That device is rebuilt on its next tryCommit.
					return size() > 100;
				};
			};
			queue = _queue;
			checker = _checker;
		}

		/**
		 *
		 * @param isAutoQuery
		 * @param device
		 * @param cacheOnly only cache the built commands, do not add them to the queue
		 * @return always true
		 */
		protected boolean buildCommands(boolean isAutoQuery, DeviceControllerObject device, boolean cacheOnly) {
			// Builds the fixed set of query commands for the device's protocol. Each command is
			// given forceSend = isAutoQuery, the check-devices icon id, the prepare id in
			// pendingCount and the device's display name as tag. Each is queued unless cacheOnly
			// and is always cached. Unlisted protocols build nothing. The method is not
			// synchronized itself; tryCommit and tryBuildIfEmpty call it while holding the map
			// lock.
			int protocol = device.protocol;
			Command command;
			// Protocols 2 and 9 get three queries using the cached builder directly, with index
			// pairs 3, 4 and 1.
			if (protocol == 2 || protocol == 9) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				// the first query is only cached, never queued here
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				// addToCache drops a command whose commandId is already in this device's list, so
				// the first object stored for an id is the one reused.
				addToCache(command);

				// The queries below are queued when cacheOnly is false; only the first one of this
				// protocol is cache-only.
				command = buildCommand(device, builder, R.id.command_query_04h_status_for_protocol_002, 4);
				command.iconResId = R.id.command_type_check_devices;
				command.forceSend = isAutoQuery;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_01h_status_for_protocol_002, 1);
				command.iconResId = R.id.command_type_check_devices;
				command.forceSend = isAutoQuery;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 1 || protocol == 8) {
				// Protocols 1 and 8 get a single auto query with index 160.
				command = buildAutoQueryCommand(device, R.id.command_query_auto, 160);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 3 || protocol == 4 || protocol == 7 || protocol == 6 || protocol == 12
					|| protocol == 15 || protocol == 33 || protocol == 34 || protocol == 26 || protocol == 37
					|| protocol == 17 || protocol == 63 || protocol == 66 || protocol == 68 || protocol == 69
					|| protocol == 70 || protocol == 75 || protocol == 78 || protocol == 79 || protocol == 71
					|| protocol == 83 || protocol == 80 || protocol == 90 || protocol == 67 || protocol == 94
					|| protocol == 104 || protocol == 109 || protocol == 110 || protocol == 114 || protocol == 115) {
				command = buildAutoQueryCommand(device, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 5) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_32001_input_register_for_protocol_005, 4);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_35000_input_register_for_protocol_005, 4);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 13) {
				// Protocol 13 uses index 1 for its single query.
				command = buildAutoQueryCommand(device, R.id.command_query_auto, 1);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 30 || protocol == 61) {
                command = buildAutoQueryCommand(device, R.id.command_query_auto, 3);
                command.forceSend = isAutoQuery;
                command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
                command.tag = device.getDisplayName();
                if (!cacheOnly) {
                    queue.addCommand(command);
                }
                addToCache(command);
            } else if (protocol == 14) {
				// Protocol 14 uses index 2 for its single query.
				command = buildAutoQueryCommand(device, R.id.command_query_auto, 2);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 32) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_04h_status_for_protocol_032, 4);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 19) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_part_c_for_protocol_019, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_01h_status, 1);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 36 || protocol == 65) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_part_b_for_protocol_036, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_0164h_status_for_protocol_036, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 35) {
				command = buildAutoQueryCommand(device, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

			} else if (protocol == 16) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_04h_status, 4);
                command.iconResId = R.id.command_type_check_devices;
				command.forceSend = isAutoQuery;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_01h_status, 1);
				command.iconResId = R.id.command_type_check_devices;
				command.forceSend = isAutoQuery;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_02h_status, 2);
				command.iconResId = R.id.command_type_check_devices;
				command.forceSend = isAutoQuery;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 62) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_part_b_for_protocol_062, 3);
                command.iconResId = R.id.command_type_check_devices;
				command.forceSend = isAutoQuery;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 39) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
                command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_part_b_for_protocol_039, 4);
                command.iconResId = R.id.command_type_check_devices;
				command.forceSend = isAutoQuery;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 60) {
				command = buildAutoQueryCommand(device, R.id.command_query_auto, 4);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 76) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_1001_register_for_protocol_076, 3);
				command.iconResId = R.id.command_type_check_devices;
				command.forceSend = isAutoQuery;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 84) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_01h_status, 1);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 82) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_auto_2, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 81) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_auto_2, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 87 ) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				// Example: a display name ending in "DEBUG" selects the debug query, whatever
				// bianbi holds.
				boolean isDebug = device.getDisplayName().endsWith("DEBUG");
				boolean isGuest;
				boolean isXinFeng;
				// TextUtils.isEmpty is true for null as well as an empty string, so a missing
				// bianbi clears both flags instead of failing on contains.
				if (!TextUtils.isEmpty(device.bianbi)) {
					isGuest = device.bianbi.contains("guest");
					isXinFeng = device.bianbi.contains("xin_feng");
				} else {
					isGuest = false;
					isXinFeng = false;
				}
                if (isDebug) {
                    command = buildCommand(device, builder, R.id.command_query_auto, 76);
                    command.forceSend = isAutoQuery;
                    command.iconResId = R.id.command_type_check_devices;
                    command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
                    command.tag = device.getDisplayName();
                    if (!cacheOnly) {
                        queue.addCommand(command);
                    }
                    addToCache(command);
                } else {
					if (isGuest) {
						command = buildCommand(device, builder, R.id.command_query_auto, 75);
					} else {
						command = buildCommand(device, builder, R.id.command_query_auto, 71);
					}
					command.forceSend = isAutoQuery;
					command.iconResId = R.id.command_type_check_devices;
					command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
					command.tag = device.getDisplayName();
					if (!cacheOnly) {
						queue.addCommand(command);
					}
					addToCache(command);
                } if (isXinFeng) {
                    command = buildCommand(device, builder, R.id.command_query_auto_2, 83);
                    command.forceSend = isAutoQuery;
                    command.iconResId = R.id.command_type_check_devices;
                    command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
                    command.tag = device.getDisplayName();
                    if (!cacheOnly) {
                        queue.addCommand(command);
                    }
                    addToCache(command);
                }
            } else if (protocol == 91) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_04h_status, 4);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 88) {
				// Protocol 88 gets a single auto query with index 4.
				command = buildAutoQueryCommand(device, R.id.command_query_auto, 4);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 89) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_auto_2, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 92) {
				command = buildAutoQueryCommand(device, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 93) {
				// createBuilder has no builder for 93, so this normally returns null and the
				// method returns early with nothing queued or cached.
				command = buildAutoQueryCommand(device, R.id.command_query_auto, 4);
				if (command == null) {
					return true;
				}
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 95 || protocol == 98 || protocol == 100 || protocol == 101) {
				BaseCommandBuilder builder = builderCache.getOrCreate(device);
				command = buildCommand(device, builder, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);

				command = buildCommand(device, builder, R.id.command_query_auto_2, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 97) {
				command = buildAutoQueryCommand(device, R.id.command_query_auto, 3);
				command.forceSend = isAutoQuery;
				command.iconResId = R.id.command_type_check_devices;
				command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				command.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(command);
				}
				addToCache(command);
			} else if (protocol == 64) {
				// protocolIndex must be non-null here. A value of "3" selects index 79, "4" or "7"
				// selects 114, and anything else selects 3.
				if (device.protocolIndex.equals("3")) {
					command = buildAutoQueryCommand(device, R.id.command_query_auto, 79);
					command.forceSend = isAutoQuery;
					command.iconResId = R.id.command_type_check_devices;
					command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
					command.tag = device.getDisplayName();
					if (!cacheOnly) {
						queue.addCommand(command);
					}
					addToCache(command);
				} else if (device.protocolIndex.equals("4") || device.protocolIndex.equals("7")) {
					command = buildAutoQueryCommand(device, R.id.command_query_auto, 114);
					command.forceSend = isAutoQuery;
					command.iconResId = R.id.command_type_check_devices;
					command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
					command.tag = device.getDisplayName();
					if (!cacheOnly) {
						queue.addCommand(command);
					}
					addToCache(command);
				} else {
					command = buildAutoQueryCommand(device, R.id.command_query_auto, 3);
					command.forceSend = isAutoQuery;
					command.iconResId = R.id.command_type_check_devices;
					command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
					command.tag = device.getDisplayName();
					if (!cacheOnly) {
						queue.addCommand(command);
					}
					addToCache(command);
				}
			} else if (protocol == 105) {
                // Protocol 105 gets a single auto query with index 4.
                command = buildAutoQueryCommand(device, R.id.command_query_auto, 4);
                command.forceSend = isAutoQuery;
                command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
                command.tag = device.getDisplayName();
                if (!cacheOnly) {
                    queue.addCommand(command);
                }
                addToCache(command);
            } else if (protocol == 107) {
                command = buildAutoQueryCommand(device, R.id.command_query_auto, 3);
                command.forceSend = isAutoQuery;
                command.iconResId = R.id.command_type_check_devices;
                command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
                command.tag = device.getDisplayName();
                if (!cacheOnly) {
                    queue.addCommand(command);
                }
                addToCache(command);
            } else if (protocol == 111 || protocol == 113 || protocol == 112) {
				// Protocols 111, 113 and 112 get the auto and auto_2 queries, both with index 3,
				// each through the cached builder.
				Command cmd = buildAutoQueryCommand(device,  R.id.command_query_auto, 3);
				cmd.forceSend = isAutoQuery;
				cmd.iconResId = R.id.command_type_check_devices;
                cmd.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				cmd.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(cmd);
				}
				addToCache(cmd);
				cmd = buildAutoQueryCommand(device, R.id.command_query_auto_2, 3);
                cmd.forceSend = isAutoQuery;
				cmd.iconResId = R.id.command_type_check_devices;
				cmd.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
				cmd.tag = device.getDisplayName();
				if (!cacheOnly) {
					queue.addCommand(cmd);
				}
				addToCache(cmd);
			}
			return true;
		}

		public void clear() {
			// Empties both the per-device cache and the queue under one lock. Builders in
			// builderCache are kept.
			synchronized (pendingCommands) {
				pendingCommands.clear();
				queue.clearCommandQueue();
			}
		}

		/**
		 * Reports how many commands are in the queue, not how many are cached.
		 */
		public int getCount() {
			synchronized (pendingCommands) {
				return queue.getCommandCount();
			}
		}

		/**
		 * Calls markOld on every cached command of every device. The logged count is the number of
		 * commands touched, not the number of devices.
		 */
		public void markAllOld() {
			synchronized (pendingCommands) {
				DebugLog.debugPrint("CachedQueryCommandHelper", "markOld enter");
				int count = pendingCommands.size();
				int effect = 0;
				if (count > 0) {
					Collection<List<Command>> arrays = pendingCommands.values();
					Iterator<List<Command>> iterator = arrays.iterator();
					while (iterator.hasNext()) {
						List<Command> commands = iterator.next();
						Iterator<Command> commandIterator = commands.iterator();
						while (commandIterator.hasNext()) {
							Command command = commandIterator.next();
							command.markOld();
							++effect;
						}
					}
				}
				DebugLog.debugPrint("CachedQueryCommandHelper", "markOld effect " + effect + " records");
			}
		}

		@Deprecated
		public void markOld() {
			markAllOld();
		}

		/**
		 * Like markAllOld but for one device's list. Nothing happens when the map is empty or the
		 * id has no list.
		 */
		public void markOldBySid(long sid) {
			synchronized (pendingCommands) {
				DebugLog.debugPrint("CachedQueryCommandHelper", "markOld enter sid "+ sid);
				int count = pendingCommands.size();
				int effect = 0;
				if (count > 0) {
					// getCommands takes the same lock again, which Java's reentrant monitors
					// allow.
					List<Command> commands = getCommands(sid);
					if(commands!=null) {
						for(Command command : commands) {
							command.markOld();
							++effect;
						}
					}
				}
				DebugLog.debugPrint("CachedQueryCommandHelper", "markOld sid effect " + effect + " records");
			}
		}

		/**
		 * Clears only the queue. Cached commands stay, so a later tryCommit requeues them without
		 * rebuilding.
		 */
		public void clearQueue() {
			synchronized (pendingCommands) {
				queue.clearCommandQueue();
			}
		}

		/**
		 * add, need check duplicated
		 *
		 * @param command
		 */
		protected void addToCache(Command command) {
			// Lists are created on first use per sid. The initial size of 10 does not limit how
			// many commands a device can hold.
			synchronized (pendingCommands) {
				List<Command> list = pendingCommands.get(command.sid);
				if (list == null) {
					list = new ArrayList<Command>(10);
					pendingCommands.put(command.sid, list);
				}
				// check is duplicated
				boolean existing = false;
				// Linear scan by commandId. A duplicate is ignored rather than replacing the
				// stored command, so earlier settings on that object survive.
				Iterator<Command> it = list.iterator();
				while (it.hasNext()) {
					Command cachedCommand = it.next();
					if (cachedCommand.commandId == command.commandId) {
						existing = true;
						break;
					}
				}
				if (!existing) {
					DebugLog.debugPrint("CachedQueryCommandHelper", "tryAddCachedQueryCommand add to cache, tag=" + command.tag);
					list.add(command);
				}
			}
		}

		/**
		 * try add cached query command if not build.
		 *
		 * @param device
		 */
		public void tryCommit(DeviceControllerObject device) {
			// Without a cached list, the device's queries are built with isAutoQuery true and
			// queued, except the first query of protocols 2 and 9. With a list, every cached
			// command that passes the filter is requeued, including that first query.
			synchronized (pendingCommands) {
				List<Command> subList = getCommands(device.id);
				if (subList == null || subList.size() ==  0) {
					buildCommands(true, device, false);
				} else {
					// try all to queue
					Iterator<Command> it = subList.iterator();
					while (it.hasNext()) {
						Command command = it.next();
						CommandList.Filter filter = checker;
						// A command rejected by the filter stays in the cache and is offered again
						// on the next call.
						if (filter!=null && !filter.matches(command)) {
							DebugLog.debugPrint("CachedQueryCommandHelper" , "tryCommitQueryCommand comOptimizationPlan1 commandCheck false, ignore sendStringData " + command.sendString + ", " + command.tag);
						} else {
							DebugLog.debugPrint("CachedQueryCommandHelper", "tryCommitQueryCommand comOptimizationPlan1 commandCheck \u4f7f\u7528\u7f13\u5b58\u547d\u4ee4 " + command.sendString + ", " + command.tag);
							// reuse this command
							command.payload = null;
							command.linkedCommand = null;
							command.running = false;
							queue.addCommand(command);
						}
					}
				}
			}
		}

		/**
		 * Fills the cache for a device that has no list yet, without queuing anything, because
		 * cacheOnly is true.
		 */
		public void tryBuildIfEmpty(DeviceControllerObject object) {
			synchronized (pendingCommands) {
				List<Command> list = getCommands(object.id);
				if(list==null||list.size()==0) {
					buildCommands(true, object, true);
				}
			}
		}

		/**
		 * Returns the list held in the map for that id, or null when the id has none.
		 */
		public List<Command> getCommands(long sid) {
			synchronized (pendingCommands) {
				return pendingCommands.get(sid);
			}
		}

		/**
		 * Drops the device's cached list and its cached builder, then asks the queue to remove its
		 * commands by id. The result is true only when a cached list existed.
		 */
		public boolean tryRemove(long sid) {
			synchronized (pendingCommands) {
				boolean existing = pendingCommands.remove(sid) != null;
				// also remove protocol command builder if need
				BaseCommandBuilder builder = builderCache.removeBuilder(sid);
				if(builder!=null) {
					DebugLog.debugPrint("ProtocolFactory", "tryRemoveCachedQueryCommand remove AutoQueryProtocolCommandBuilder sid=" + sid);
				}
				queue.removeCommandsOlderThan(sid);
				return existing;
			}
		}

		/**
		 * Runs without the map lock. The count returned is whatever the queue reports as removed,
		 * with keepFirst passed through unchanged.
		 */
		public int removeFromQueue(Command command, boolean keepFirst) {
			int count = queue.removeCommand(command, keepFirst);
			DebugLog.debugPrint("CachedQueryCommandHelper", "tryRemoveQueueQueryCommand remove " + command.tag+", count="+count);
			return count;
		}

	}
}
