// Stand-in for the HiFlying SmartLink SDK v1 linker (served by no registry); see smartlink.SmartLinker.
package smartlinkv1;

import smartlink.SmartLinker;

public class SmartLinkerV1 extends SmartLinker {
    public static SmartLinkerV1 create() {
        return new SmartLinkerV1();
    }
}
