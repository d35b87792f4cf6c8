/*
 * Entry point: construction builds one GameView, each start shows it, and destruction requests
 * garbage collection and waits 200 ms before reporting itself destroyed.
 */
package base;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class gameMIDlet extends MIDlet
{
	private static gameMIDlet instance=null;
	private GameView gameview;
	
	public gameMIDlet()
	{
		instance=this;
		gameview=new GameView(this);
	}

	public void startApp()
	{
		Display.getDisplay(this).setCurrent(gameview);
	}

	public void pauseApp()
	{ 
	}
	
	public void destroyApp(boolean unconditional)
	{
		System.gc();
		try 
		{
			Thread.sleep(200);
		}
		catch (InterruptedException ie) 
		{
		}
		notifyDestroyed();
	}
}
