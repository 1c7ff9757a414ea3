package unnamed;

import hg.GameClock;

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
                    GameUtil.clearItems();
                    GameClock.ready = true;
                    break;
                }
                case 2: {
                    GameClock.init();
                    GameUtil.loadAll();
                    if (GameUtil.getPending() == null || GameUtil.getPending().size() <= 1) {
                        GameUtil.clearItems();
                    }
                    Rewards.init();
                    GameUtil.runCommand("/gt");
                    GameUtil.runCommand("/c");
                    GameUtil.runCommand("/f");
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
            if (GameUtil.getPending() == null || GameUtil.getPending().size() <= 1) {
                GameClock.ready = true;
            }
            progress = 100;
            GameClock.pause(200L);
            System.gc();
        } catch (Throwable t) {
            status = -1;
            t.getMessage();
        }
    }
}
