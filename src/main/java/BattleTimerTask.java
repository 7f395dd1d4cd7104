/*
 * Runs one battle turn on the timer thread, with the shared busy flag set so keys are ignored
 * meanwhile.
 */
import java.util.TimerTask;

public class BattleTimerTask extends TimerTask
{
    public static boolean busy = false;

    public BattleTimerTask()
    {
    }

    public void run()
    {
        BattleTimerTask.busy = true;
        Hero.battleCanvas.resolveTurn();
        BattleTimerTask.busy = false;
    }
}
