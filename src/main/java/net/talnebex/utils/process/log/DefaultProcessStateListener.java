/*
 * No-op ProcessStateListener whose four callbacks do nothing, usable wherever a listener is
 * required.
 */
package net.talnebex.utils.process.log;

public class DefaultProcessStateListener implements ProcessStateListener {

    @Override
    public void start(){
    }

    @Override
    public void setProcessState(double percent, String message) {
    }

    @Override
    public void end() {
    }

    @Override
    public void end(Exception e) {
    }

}
