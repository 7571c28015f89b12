package app.codec;

import qhs.api.Encoder;

/**
 * This utility class maintains an array of thread-specific storage.
 * 
 */
public class ThreadLocalStore
{
    
    
    // class variables
    // ===============
    
    static private Entry[] entries = new Entry[0];

    // accessors
    // =========

    public static synchronized int size()
    {

        // return result
        // =============
        return entries.length;

    } // method


    public static synchronized Encoder get()
    {

        long id = Thread.currentThread().getId();

        // find entry for current thread
        // =============================
        for (final Entry entry : entries)
        {
            
            // test for matching id
            // ====================
            if (
                entry.threadId == id)
            {
                
                // answer the entry data
                // =====================
                return entry.value;
                
            } // if
            
        } // for

        Entry[] recs = new Entry[entries.length + 1];

        if (
            0 < entries.length)
        {
            
            System.arraycopy(entries, 0, recs, 0, entries.length);
            
        } // if

        Entry entry = new Entry(id, new HuffmanEncoder());

        try
        {

            recs[recs.length - 1] = entry;
            
            entries = recs;
            
        } // try
        catch (Throwable e)
        {
            
            return entry.value;
            
        } // catch

        // return result
        // =============
        return entry.value;

    } // method


    public static synchronized void clear()
    {

        entries = new Entry[0];

    } // method


    // nested classes
    // ==============

    private static class Entry
    {
        
        // constructor
        // ===========
        
        private Entry(
            final long p_id,
            final Encoder p_value)
        {
            this.threadId = p_id;
            this.value = p_value;
        } // method
        
        
        // instance data
        // =============
        
        // entry key
        private final long threadId;
        
        // entry data
        private final Encoder value;
        
    } // class
    
    

    
} // class
