/*
 * Logging contract taking text, with an addTime flag, or exceptions, with an optional pop-up flag;
 * exception logging may throw CancelException.
 */
package net.talnebex.utils.process.log;

import net.talnebex.utils.process.exceptions.CancelException;

public interface ProcessLoger {
	
    public void log(String text, boolean addTime);
    
    public void log(String text);
    
    public void log(Exception e) throws CancelException;
    
    public void log(Exception e, boolean showPopUp) throws CancelException;
    
    public void end();
    
}
