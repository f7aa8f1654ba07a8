// Stand-in for the HiFlying SmartLink SDK v7 linker (served by no registry); see smartlink.SmartLinker.
// The mix version only goes into the datagram, as the encoding variant.
package smartlinkv7;

import smartlink.SmartLinker;

public class SmartLinkerV7 extends SmartLinker {
    private int mixVersion = 1;

    public static SmartLinkerV7 create() {
        return new SmartLinkerV7();
    }

    public void setMixVersion(int v) {
        mixVersion = v;
    }

    @Override
    protected String variant() {
        return "v7." + mixVersion;
    }
}
