/*
 * Runs startup loading on its own thread, chosen by action. Action 1 loads texts and marks HG
 * ready; action 2 initializes HG, loads data and rewards, and loads texts only when at most one
 * language exists. Every action then goes through Actions.dispatch and the shared finishing steps,
 * ending with progress 100. Any Throwable instead sets status to -1 and leaves progress where it
 * was.
 */
package unnamed;

import hg.HG;

public final class WorkerThread extends Thread {
    public int action;
    public int argument;
    public int status; // set to -1 when the work fails
    public int progress = 0;

    public WorkerThread(int act, int arg, int stat) {
        this.action = act;
        this.argument = arg;
        this.status = stat;
    }

    public final void run() {
        try {
            switch (action) {
                case 1: {
                    GameUtil.loadTexts();
                    HG.ready = true;
                    break;
                }
                case 2: {
                    HG.init();
                    GameUtil.loadAll();
                    if (GameUtil.getLanguages() == null || GameUtil.getLanguages().size() <= 1) {
                        GameUtil.loadTexts();
                    }
                    Rewards.init();
                    GameUtil.loadData("/gt");
                    GameUtil.loadData("/c");
                    GameUtil.loadData("/f");
                    GameUtil.prepare();
                    GameUtil.finish();
                    MenuScreen.loadPlugin();
                    break;
                }
            }
            Actions.dispatch(action);
            GameUtil.setActive(true);
            GameUtil.flush();
            MenuScreen.loadMenuData();
            GameUtil.cleanup();
            // With several languages, HG.ready is not set here, unlike action 1, which sets it
            // regardless.
            if (GameUtil.getLanguages() == null || GameUtil.getLanguages().size() <= 1) {
                HG.ready = true;
            }
            progress = 100;
            HG.pause(200L);
            System.gc();
        } catch (Throwable t) {
            status = -1;
            t.printStackTrace();
        }
    }
}
