/*
 * Drains a shared Vector of QueuedEvent objects on a worker thread. Each event runs through a
 * connection context, and the handler gets the collected results, or null on failure. While the
 * connection has no session the loop sleeps and retries. When the queue is empty it waits on the
 * queue instead. A failed event that is not itself a log event goes back onto the same queue as an
 * error record for the log source.
 */
package ObmeLor;

import java.util.Vector;

import belvomex.RSBContext;

class EventQueueWorker implements Runnable
{
	private RssConnection connection;
	private Vector queue = null;
	private String logSource = null;

	public boolean stopped = false;
	
	public EventQueueWorker(RssConnection conn, Vector queue, String logSource)
	{
		this.connection = conn;
		this.queue = queue;
		this.logSource = logSource;
	}
	
	public void run()
	{
		QueuedEvent e = null;
		int idle = 0;
		
		// The thread ends when stopped is set or after 20 empty polls in a row. Any dequeued event
		// resets the count, and polls made while no session exists do not count.
		while(!stopped && idle < 20)
		{
			e = null;

			if(connection.getSession() != null) {
				synchronized(queue)
				{
					if(queue.size() > 0)
					{
						e = (QueuedEvent)queue.get(0);
						queue.removeElementAt(0);
					}
					else
					{
						idle ++;
						OidTableUtil.waitOn(queue, 100);
					}
					
	                OidTableUtil.notifyOn(queue);
				}
			} else {
                try { Thread.sleep(500); } catch(Exception _e) { break; }
                continue;
            }
			
			if(e == null) continue;
			
			idle = 0;

			try {
				ResultBuffer rs = new ResultBuffer(null);
				rs.setCollecting(true);
				
				RSBContext ctx = connection.createContext(rs, e.data, null);
				((BelvoMexContextImpl)ctx).getHost().settings.collectResults = true;
				connection.bindSource(ctx, new SourceDescriptor(e.sourceName));
	
				ctx.call(e.eventName);
				Vector res = rs.getResults();
				if(e.handler != null) e.handler.onResult(res);
				
			}
			catch(Exception _e) {
				if(e.handler != null) e.handler.onResult(null);
			
				// Fire error to log event
				if(e.type.toLowerCase().equals("log")) continue;
				if(logSource != null && !logSource.equals(""))
				{
					PropertyBag event = new PropertyBag();
					event.set("message", "Exception caused when trying to execute the event " + e.eventName + ".\n" + PkiException.describe(_e));
					event.set("type", "error");
					event.set("timestamp", RangeUtil.now());
					
					QueuedEvent qe = new QueuedEvent(logSource, "log", event, null);
					synchronized(queue) {
						queue.add(qe);
						OidTableUtil.notifyOn(queue);
					}
				}
			}
		}
	}
}
