package study;

import org.json.JSONArray;

/** A study host that can keep the codes a match found (IR and IR-AC match panels). */
public interface FileStudyController extends StudyController {

    void saveStudyCodes(JSONArray codes);

    default void saveCodes(JSONArray codes) {
        saveStudyCodes(codes);
    }
}
