package com.siemens.mp.io.sms;

import com.siemens.mp.NotAllowedException;
import com.siemens.mp.io.Connection;
import com.siemens.mp.io.ConnectionListener;
import com.sun.cldc.io.ConnectionBase;
import com.sun.cldc.io.ConnectionBaseInterface;

import java.io.IOException;

import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

/**
 * This class implements the <tt>javax.microedition.io
 * .DatagramConnection</tt> interface for a SMS connection.
 * The format for specifying connections is "sms://<phonenumber>".
 * For example:
 * <code>
 * DatagramConnection myConnection = (DatagramConnection)
 * Connector.open("sms://5550100");
 * Datagram messageSms = myConnection.newDatagram(myConnection.getMaximumLength());
 * messageSms.setData((new String("Hello").getBytes()), 0, 5);
 * myConnection.send(messageSms);
 * </code>
 * Reception of an SMS has a special flow: the incoming message is stored
 * in <tt>dataBuffer</tt> and the thread waiting in <tt>receive()</tt> is
 * notified; closing the connection wakes it too.
 */
public class Protocol extends ConnectionBase implements DatagramConnection, ConnectionListener, ConnectionBaseInterface {
    /**
     * Flag for Debug Output; used at debug time.
     */
    static final boolean
            DebugOutp = false;
    
    /**
     * The underlying SMS connection.
     */
    private Connection SmsCon = null;

    /**
     * The connection this object is connected to.
     */
    private String phoneNumber;

    /**
     * Container for inbound messages; the input handler
     * needs to enter the message text here
     */
    protected byte[] dataBuffer;

    /**
     * Marks the connection as open.
     */
    protected boolean open = false;

    /**
     * Not supported, use openPrim.
     * @throws RuntimeException if the open method is invoked.
     */
    public void open(String name, int mode, boolean timeouts)
            throws IOException 
    {
        throw new RuntimeException("'open' Should not be called, use openPrim");
    }

    /**
     * Opens the SMS connection to the phone number given in the name.
     * @throws IllegalArgumentException if no phone number is given.
     */
    public javax.microedition.io.Connection openPrim(String name, int mode, boolean timeouts)
            throws IOException 
    {
        int offset=0;

        int length=name.length();

        if( (length>=2) && (name.charAt(0)=='/') && (name.charAt(1) == '/') ) 
        {
            offset += 2;
        }
        if(length>offset) 
        { 
            // get the given id
            phoneNumber=new String(name.substring(offset)); // save phone number
            SmsCon= new Connection("SMS:" + phoneNumber);
            SmsCon.setListener(this);
            open=true;  // set the open flag to synchronize with close
            return this;
        }
        throw new IllegalArgumentException("no phone number given");    
    }

    /**
     * Returns the maximum size of SMS messages.
     * @return Returns 160 characters.
     */
    public int getMaximumLength() 
    {
        return 160; // obviously, this is fixed
    }

    /**
     * Returns the nominal size of SMS messages.
     * @return Returns 160 characters.
     */
    public int getNominalLength() 
    {
        return getMaximumLength(); // obviously, this is fixed
    }

    /**
     * Sends SMS messages.
     * @param dgram An SMS message.
     */
    public void send(Datagram dgram) throws IOException 
    {
        if(!open) throw new IOException("connection not open");
        try
        {
            SmsCon.send(dgram.getData());
        }
        catch (NotAllowedException nae)
        {
            throw new IOException("NotAllowedException from send");
        }
    }
    /**
     * Receives SMS messages. The <tt>dataBuffer</tt>
     * containing the received text is copied to the <tt>dgram</tt>.
     * If the <tt>dataBuffer</tt> is null, an exception is thrown.
     * @param dgram the message
     */
    public void receive(Datagram dgram) throws IOException
    {
        if(!open) throw new IOException("connection not open");
        synchronized(this)
        {
            try
            {
                if (dataBuffer==null)
                    this.wait();
            }
            catch (InterruptedException ie){ Thread.currentThread().interrupt(); }
            if (dataBuffer==null)
            {
                dgram.reset();
                throw new IOException("no data received");
            }
            dgram.setData(dataBuffer,0,dataBuffer.length);
            dataBuffer=null;
        }//synchronized
    }
    /**
     * Store the reference to the incoming data.
     * @param data an SMS message
     */
    public void receiveData(byte data[])
    {
        // tell to the waiting client this data arrived
        synchronized(this)
        {
            dataBuffer=data;
            this.notify();
        }//synchronized
    }
/**
 * Close the connection
 */
    public void close() throws IOException
    {
        open=false;
        phoneNumber=null;
        synchronized(this)
        {
            this.notifyAll();
        }//synchronized
    }

    /**
     * Constructs a datagram
     * @param size Length 
     * @return a datagram
     */
    public Datagram newDatagram(int size) throws IOException
    {
        return newDatagram(new byte[size],size);
    }

    /**
     * Constructs a datagram for the connection's phone number
     * @param size  Length
     * @param addr ignored
     * @return a datagram
     */
    public Datagram newDatagram(int size, String addr)
            throws IOException 
    {
        return newDatagram(new byte[size],size,phoneNumber);
    }

    /**
     * Constructs a datagram
     * @param buf the message
     * @param size length
     * @return a datagram
     */
    public Datagram newDatagram( byte[] buf ,int size) 
            throws IOException 
    {
        return newDatagram(buf,size,phoneNumber);
    }

    /**
     * Constructs a datagram for the connection's phone number
     * @param buf the message
     * @param size length
     * @param addr ignored
     * @return a datagram
     */
    public Datagram newDatagram(byte[] buf, int size,String addr)
            throws IOException 
    {
        if(!open) throw new IOException("connection not open");
        return new SMSDatagram(buf,size,phoneNumber);
    }
}
