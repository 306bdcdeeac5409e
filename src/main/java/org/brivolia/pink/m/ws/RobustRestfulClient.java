/*
 * Decouples push and pushAction callers from the network in three stages. Each call starts a
 * thread that writes its message into a 64-slot ring at the slot its arrival token selects. A move
 * timer drains consecutive filled slots from position k into the record store outrs, joining runs
 * of non-action messages into one record. A send timer copies records oldest first into outbuf and
 * pushes them through RestfulClient. A failed send slows the mover to 16 s, and fewer than four
 * stored records restores its normal period; initialize must precede pushing, and terminate waits
 * until k catches up with the arrival count before flushing both stages.
 */
package org.brivolia.pink.m.ws;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.brivolia.pink.m.gps.Waypoint;
import org.brivolia.pink.m.store.Preferences;

public class RobustRestfulClient implements WsConnector
{
    /**
     * Queued strings no longer than this are treated as actions by sendOutbuf; the "action="
     * prefix alone takes 7 of these characters.
     */
    private static final int MAX_LENGTH_ACTION = 20;

    private RestfulClient rc;
    
    //Buffer for towards worker queue
    private final int sizeInbuf = 64;
    /**
     * inbuf, isAct and valid are parallel arrays indexed by token modulo 64; valid marks a slot
     * written by a PushThread and not yet moved.
     */
    private String[] inbuf;
    private boolean[] isAct;
    private boolean[] valid;
    
    //Buffer for towards RMS queue
    private final int maxSizeBatch = 16;
    /**
     * Token number of the next slot move() reads; it only grows, and slot k%64 is the ring's head.
     */
    private int k;
    private Vector batch;
    
    //Buffer for towards RestfulClient
    private final int maxSizeOutbuf = 64;
    /**
     * FIFO of messages taken out of outrs; sendOutbuf pushes its head first and removes it only on
     * success, so a failed message is retried on the next send.
     */
    private Vector outbuf;
    
    /**
     * 5/4 is integer division giving 1, so the limit is 64 + 64 = 128 tokens ahead of k.
     */
    private final int MAX_UNPROCCESSED = sizeInbuf + sizeInbuf*(5/4);
    private RecordStore outrs;

    /**
     * Checked by the timer tasks while holding semMove or semSend; terminate clears them so a task
     * already queued does nothing.
     */
    boolean moving, sending;
    final Object semMove;
    final Object semSend;

    /**
     * tokenArrival counts push calls and hands out tokens; numProcessed counts messages actually
     * written into inbuf.
     */
    private int tokenArrival;
    private int numProcessed;

    Timer timerMove;
    Timer timerSend;

    TimerTask taskMove;
    TimerTask taskSend;
    
    private int intervalSend;
    private int intervalMove;

    private boolean moveSlow;
    
    public RobustRestfulClient()
    {
        Preferences pref = Preferences.getInstance();
        String strInterval = pref.get("sdItvl");
        if (strInterval != null)
        {
            // The preference is in seconds, so "10" gives 10000 ms.
            intervalSend = Integer.parseInt(strInterval)*1000;
        }
        else
        {
            intervalSend = 5000;
        }
        // A 120 s send interval still moves every 64 s.
        intervalMove = Math.min(intervalSend, 64000);//cap intervalMove at 64s
        
        semMove = new Object();
        semSend = new Object();

        rc = new RestfulClient();
        try
        {
            // Created if absent; its records persist between openings, which is why initialize
            // drains it first.
            outrs = RecordStore.openRecordStore("outrs", true);
        }
        catch(RecordStoreException rse)
        {
            rse.printStackTrace();
        }
        
        inbuf = new String[sizeInbuf];
        isAct = new boolean[sizeInbuf];
        valid = new boolean[sizeInbuf];
        for (int i = 0; i < sizeInbuf; ++i)
        {
            valid[i] = false;
        }
        k = 0;
        batch = new Vector(maxSizeBatch); 
        
        outbuf = new Vector(maxSizeOutbuf);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //implement WsConnector interface
    
    public int configure()
    {
        rc.configure();
        return 1;
    }
    
    public int initialize()
    {
        rc.initialize();
    
        numMoved = 0;
        numSent = 0;
        numSendFailed = 0;
        numInbuf = 0;
        sizeOutrs = 0;
        sizeOutbuf = 0;

        moving = true;
        sending = true;
        // Drains any records already in the store before the timers start.
        sendAll();
        
        timerMove = new Timer();
        taskMove = newMoveTask();
        timerMove.schedule(taskMove, 0L, intervalMove);
        moveSlow = false;
        
        timerSend = new Timer();
        taskSend = new TimerTask()
        {
            public void run()
            {
                synchronized(semSend)
                {
                    if (sending)
                    {
                        send();
                    }
                }
            }
        };
        // The mover starts at once, while the first send runs half an interval later: with the 5 s
        // default, at 2.5 s and then every 5 s.
        timerSend.schedule(taskSend, intervalSend/2, intervalSend);
        return 1;
    }

    private int numMoved;
    private int numSent;
    private int numSendFailed;
    private int numInbuf;
    private int sizeOutrs;
    private int sizeOutbuf;

    public String status()
    {
        StringBuffer sb = new StringBuffer();
        // Unprocessed counts push threads that are still waiting or whose token was skipped.
        sb.append("Arrrived/Processed/Unprocessed: ").append(tokenArrival).append('/').
                append(numProcessed).append('/').append(tokenArrival-numProcessed).append('\n');
        sb.append("moved/sent succ/fail: ").append(numMoved).append('/').
            append(numSent).append('/').append(numSendFailed).append('\n');
        sb.append("inbuf/outrs/outbuf: ").append(numInbuf).append('/').append(sizeOutrs).append('/').
                append(sizeOutbuf).append('\n');
        sb.append("free mem:").append(Runtime.getRuntime().freeMemory()).append('\n');
        return sb.toString();
    }
    
    /**
     * Moves filled slots from the ring head into outrs in token order and stops at the first empty
     * slot, so a late PushThread holds back all later tokens until it writes.
     */
    public void move()
    {
        //Skip empty slots when too many tokens are still unprocessed
        if (tokenArrival-k > MAX_UNPROCCESSED)
        {
            {
                for (int i = 0; i < sizeInbuf; ++i)
                {
                    if (valid[k%sizeInbuf])
                    {
                        break;
                    }
                    k++;
                }
            }
        }
        
        int header = k%sizeInbuf;
        while (valid[header])
        {
            //count consecutive non-action entries to batch
            int n = 0;
            int p = (k+n)%sizeInbuf;
            // Counts the run of filled non-action slots from k, at most 64; n is 0 when the head
            // is an action.
            while ( (n<sizeInbuf) && valid[p] && (!isAct[p]))
            {
                n++;
                p = (k+n)%sizeInbuf;
            }
            // A run is cut into batches of at most 16 joined by Waypoint.aggregateHttpQuery; a run
            // of 20 gives a batch of 16 now and one of 4 on the next loop pass.
            if (n > 1)
            {
                for (int i = 0; ((i<maxSizeBatch) && (i<n)); ++i)
                {
                    batch.addElement(inbuf[header]);
                    valid[header] = false;
                    k++;
                    header = k%sizeInbuf;
                    numMoved++;
                    numInbuf--;
                }
                
                //notice we have adjusted k, so header is changed.
                String strBatch = Waypoint.aggregateHttpQuery(batch);
                // batch is a reused field, so it must be emptied before the next run.
                batch.removeAllElements();
                
                moveToOutrs(strBatch);
            }
            else if (n == 1)
            {
                moveToOutrs(inbuf[header]);
                valid[header] = false;
                k++; 
                header = k%sizeInbuf;
                numMoved++;
                numInbuf--;
            }
            else //action
            {
                //push immediately without batching
                moveToOutrs(inbuf[header]);
                valid[header] = false;
                k++; 
                header = k%sizeInbuf;
                numMoved++;
                numInbuf--;
            }
        }
    }
    
    /**
     * Appends the message bytes, in the platform default encoding, as a new record; moveToOutbuf
     * later reads them back in ascending id order.
     */
    public void moveToOutrs(String msg)
    {
        sizeOutrs++;
        byte[] b = msg.getBytes();
        synchronized(outrs)
        {
            try
            {
                outrs.addRecord(b, 0, b.length);
            }
            catch(RecordStoreException rse)
            {
            }
        }
    }

    /**
     * Sends until both outrs and outbuf are empty, stopping at a negative send result. Java
     * monitors are reentrant, so the synchronized(outrs) inside moveToOutbuf does not block under
     * this lock.
     */
    private int sendAll()
    {
        int res = 1;//the return value of send()
        
        synchronized(outrs)
        {
            try
            {
                while ((outrs.getNumRecords() > 0) || !outbuf.isEmpty())
                {
                    res = send();
                    if (res < 0) break;
                }
            }
            catch(RecordStoreException rse)
            {
            }
        }
        return res;
    }

    final int send()
    {
        moveToOutbuf();
        return sendOutbuf();
    }

    private void moveToOutbuf()
    {
        // Set from the record count taken before the copy, so it reflects the backlog found at
        // this send tick.
        boolean ready = false;
        synchronized(outrs)
        {
            try
            {
                //used as a trigger to a ready-to-send state of network
                ready = (outrs.getNumRecords() < 4);
                // Oldest first, by id: the order of an enumeration is up to the phone
                for (int id = 1; (outbuf.size() < maxSizeOutbuf) && (id < outrs.getNextRecordID()); id++)
                {
                    byte[] b;
                    // Ids of deleted records throw InvalidRecordIDException and are skipped; the
                    // loop also stops once outbuf holds 64 messages.
                    try { b = outrs.getRecord(id); } catch (InvalidRecordIDException e) { continue; }
                    String q = new String(b);
                    outbuf.addElement(q);
                    // The record is deleted only after its copy is in outbuf.
                    outrs.deleteRecord(id);
                    sizeOutbuf++;
                    sizeOutrs--;
                }
            }
            catch(RecordStoreException rse)
            {
            }
        }
        // Switched outside the outrs lock: the switch waits for semMove, which a move() under way
        // holds while it waits for outrs
        if (ready)
        {
            switchMoverSlow(false);
        }
    }

    /**
     * The task runs move() only while holding semMove and only while moving is set, which
     * waitTilFinishMove and terminate rely on.
     */
    private TimerTask newMoveTask()
    {
        return new TimerTask()
        {
            public void run()
            {
                synchronized(semMove)
                {
                    if (moving)
                    {
                        move();
                    }
                }
            }
        };
    }

    /**
     * A slow mover runs every 16 s, and a normal one runs every intervalMove. Neither a Timer's
     * period nor a TimerTask's timer can change, so both are replaced.
     */
    private void switchMoverSlow(boolean toSlow)
    {
        // Already in the requested mode, so the timer is not rescheduled.
        if (moveSlow == toSlow)
        {
            return;
        }
        
        long period = intervalMove;//interval or period of timerMove
        if ((!moveSlow) && toSlow)
        {
            period = 16000L;//16s
            moveSlow = true;
        }
        else if (moveSlow && (!toSlow))
        {
            period = intervalMove;
            moveSlow = false;
        }

        // After terminate has cleared timerMove, only moveSlow changes.
        if (timerMove != null)
        {
            timerMove.cancel();
            timerMove = null;
            timerMove = new Timer();
            // Lets a move() already in progress finish before the new task is scheduled.
            waitTilFinishMove();
            taskMove = newMoveTask();
            // Delay 0 means the new mover runs at once.
            timerMove.schedule(taskMove, 0L, period);
        }
    }

    /**
     * Sends outbuf from the head; null or empty entries are dropped, and the first failure stops
     * the loop, leaving that message at the head and slowing the mover.
     */
    private int sendOutbuf()
    {
        int res = 1;
        while (!outbuf.isEmpty())
        {
            String q = (String)outbuf.elementAt(0);
            if ((q == null) || (q.length() == 0))
            {
                outbuf.removeElementAt(0);
                sizeOutbuf--;
                continue;
            }
            if (q.length() <= MAX_LENGTH_ACTION)
            {
                // Strips the "action=" prefix added by pushAction: "action=stop" becomes "stop".
                String action = q.substring("action=".length());
                res = rc.pushAction(action);
            }
            else
            {
                res = rc.push(q);
            }
            System.out.println("sending");
             
            q = null;//for gc
            // A result of 0 or less counts as failure.
            if (res <= 0)
            {
                System.out.println("send fail");
                switchMoverSlow(true);
                numSendFailed++;
                break;
            }
            System.out.println("send succ");
            outbuf.removeElementAt(0);
            sizeOutbuf--;
            numSent++;
        }
        return res;
    }
    
    public int push(String s)
    {
        // The token fixes both the message's slot (token % 64) and its place in send order,
        // whenever its thread happens to run.
        int tk = tokenArrival++;
        new PushThread(this, tk, s, false).start();
        return 1;
    }

    public int pushAction(String s)
    {
        int tk = tokenArrival++;
        new PushThread(this, tk, "action="+s, true).start();
        return 1;
    }
    
    /**
     * Lets push return at once; the thread may sleep while the ring is full.
     */
    static class PushThread extends Thread
    {
        private final int token;
        private final String msg;
        private final boolean isAction;
        private final RobustRestfulClient owner;

        PushThread(RobustRestfulClient client, int tk, String s, boolean isAct)
        {
            owner = client;
            token = tk;
            isAction = isAct;
            msg = s;
        }

        public void run()
        {
            // A token below k had its slot skipped by move(), so the message is discarded.
            if (token>=owner.k)
            {
                //block if inbuf is full
                while (token>=owner.k+owner.sizeInbuf)
                {
                    try{Thread.sleep(1000);} catch (InterruptedException ex){}
                }
                int pos = token % owner.sizeInbuf;
                owner.inbuf[pos] = msg;
                owner.isAct[pos] = isAction;
                owner.valid[pos] = true;
                ++owner.numInbuf;
                ++owner.numProcessed;
            }
        }
    }

    /**
     * Each timer is cancelled and its flag cleared before waiting on its lock, so no new run
     * starts; then one final move and sendAll flush what remains before RestfulClient and the
     * store close.
     */
    public int terminate()
    {
        // Waits for every issued token to be moved or skipped, which needs the move timer still
        // running.
        while (k<tokenArrival)
        {
            try{Thread.sleep(1000);}catch (InterruptedException e){}
        }

        timerMove.cancel();
        timerMove = null;
        moving = false;
        waitTilFinishMove();
        move();
        timerSend.cancel();
        timerSend = null;
        sending = false;
        waitTilFinishSend();
        sendAll();
        rc.terminate();
        try
        {
            outrs.closeRecordStore();
        }
        catch(RecordStoreException rse)
        {
        }
        return 1;
    }

    /**
     * Entering the empty block returns only once no timer task holds semMove, that is after any
     * move in progress ends.
     */
    public void waitTilFinishMove()
    {
        synchronized(semMove){}
    }
    
    public void waitTilFinishSend()
    {
        synchronized(semSend){}
    }
}
