// Stand-in for SMSSDK's EventHandler: hears how a request ended, on a worker thread as SMSSDK calls it.
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
