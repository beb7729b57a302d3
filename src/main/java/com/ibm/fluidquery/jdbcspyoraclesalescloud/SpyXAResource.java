/*
 * Wraps another XAResource and passes every XAResource call straight through to it, writing a
 * trace of each call to a SpyLoggerForDataSource. Each method logs a header line naming this
 * instance and the call, then its arguments, then calls the delegate, and logs OK with any result
 * only after the delegate returns. Any Throwable from the delegate is handed to the logger's
 * toXAException, and the exception it returns is thrown instead, so no result line is logged in
 * that case. All instances share a static counter that gives each one the number shown by
 * toString, which tells lines from several resources in one log apart.
 */
package com.ibm.fluidquery.jdbcspyoraclesalescloud;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XAResource wrapper that logs each call to the wrapped resource.
 */
public class SpyXAResource implements XAResource
{
//==============================================================

   private static String footprint = "$Revision: #1 $";
//==============================================================

   private XAResource             delegate;
   /**
    * Receives every trace line, and is also used here to format Xids, flags and prepare results
    * and to convert delegate failures.
    */
   private SpyLoggerForDataSource logger;


   /**
    * Fixed at construction from the shared counter, so the first spy created is numbered 1.
    */
   private int    instanceNumber;
   /**
    * Shared by all instances and only incremented and read inside the lock on SpyXAResource.class.
    */
   private static int    instanceCount = 0;

//==============================================================

   public SpyXAResource (XAResource xaResource, SpyLoggerForDataSource spy)
   {
      delegate       = xaResource;
      logger        = spy;
      // Locking the class makes the increment and the read one step, so two threads constructing
      // spies at once get different numbers, such as 4 and 5, rather than 5 twice.
      synchronized (SpyXAResource.class)
      {
         instanceNumber = ++instanceCount;
      }
   }

//==============================================================

   public void commit(Xid xid, boolean onePhase)
      throws XAException
   {
      // The leading newline separates this call's block from the previous one, and the this part
      // expands through toString, giving for example XAResource[2].commit(Xid xid, boolean
      // onePhase).
      logger.println("\n" + this + ".commit(Xid xid, boolean onePhase)");
      logger.println("xid = "     + logger.formatXid(xid));
      logger.println("onePhase = "   + onePhase);

      try
      {
         delegate.commit(xid, onePhase);
      }
      catch (Throwable e)
      {
         // Catching Throwable means runtime exceptions and errors from the delegate also leave as
         // whatever toXAException returns, and the OK line below is skipped.
         throw logger.toXAException(e);
      }

      // Reached only when the delegate returned normally.
      logger.println("OK");
   }

//==============================================================

   public void end(Xid xid, int flags)
      throws XAException
   {
      logger.println("\n" + this + ".end(Xid xid, int flags)");
      logger.println("xid = "     + logger.formatXid(xid));
      logger.println("flags = "      + logger.formatFlags(flags));

      try
      {
         delegate.end(xid, flags);
      }
      catch (Throwable e)
      {
         throw logger.toXAException(e);
      }

      logger.println("OK");
   }

//==============================================================

   public void forget(Xid xid)
      throws XAException
   {
      logger.println("\n" + this + ".forget(Xid xid)");
      logger.println("xid = " + logger.formatXid(xid));

      try
      {
         delegate.forget(xid);
      }
      catch (Throwable e)
      {
         throw logger.toXAException(e);
      }

      logger.println("OK");
   }

//==============================================================

   public int getTransactionTimeout()
         throws XAException
   {
      logger.println("\n" + this + ".getTransactionTimeout()");

      int result;
      try
      {
         result = delegate.getTransactionTimeout();
      }
      catch (Throwable e)
      {
         throw logger.toXAException(e);
      }

      // The timeout is logged exactly as the delegate returned it and then passed back unchanged.
      logger.println("OK (" + result + ")");

      return result;
   }

//==============================================================

   public int prepare(Xid xid)
      throws XAException
   {
      logger.println("\n" + this + ".prepare(Xid xid)");
      logger.println("xid = " + logger.formatXid(xid));

      int result;
      try
      {
         result = delegate.prepare(xid);
      }
      catch (Throwable e)
      {
         throw logger.toXAException(e);
      }

      // The vote is logged through formatPrepareResult, but the caller gets the delegate's raw
      // int.
      logger.println("OK (" + logger.formatPrepareResult(result) + ")");

      return result;
   }

//==============================================================

   public Xid[] recover(int flag)
      throws XAException
   {
      logger.println("\n" + this + ".recover(int flag)");
      logger.println("flag = " + logger.formatFlags(flag));

      Xid[] xids = null;
      try
      {
         xids = delegate.recover(flag);
      }
      catch (Throwable e)
      {
         throw logger.toXAException(e);
      }

      // A null from the delegate is logged as OK (null) and returned as null, while an empty array
      // logs no ==> lines and ends with OK (Xid[0]).
      if (xids == null)
      {
         logger.println("OK (null)");
      }
      else
      {
         // Each recovered Xid gets its own line before the count, so three Xids give three ==>
         // lines followed by OK (Xid[3]).
         for (int i=0; i < xids.length; i++)
         {
            logger.println("==> " + logger.formatXid(xids[i]));
         }

         logger.println("OK (Xid[" + xids.length + "])");
      }

      return xids;
   }

//==============================================================

   public void rollback(Xid xid)
      throws XAException
   {
         logger.println("\n" + this + ".rollback(Xid xid)");
      logger.println("xid = " + logger.formatXid(xid));

      try
      {
         delegate.rollback(xid);
      }
      catch (Throwable e)
      {
            throw logger.toXAException(e);
      }

      logger.println("OK");
   }


//==============================================================

   public boolean setTransactionTimeout(int timeout)
      throws XAException
   {
      // The log labels the argument as seconds even though the parameter is named timeout.
      logger.println("\n" + this + ".setTransactionTimeout(int seconds)");
      logger.println("seconds = " + timeout);

      boolean result;
      try
      {
         result = delegate.setTransactionTimeout(timeout);
      }
      catch (Throwable e)
      {
         throw logger.toXAException(e);
      }

      logger.println("OK (" + result + ")");

      return result;
   }


//==============================================================

   public void start(Xid xid, int flags)
      throws XAException
   {
      logger.println("\n" + this + ".start(Xid xid, int flags)");
      logger.println("xid = "      + logger.formatXid(xid));
      logger.println("flags = "  + logger.formatFlags(flags));

      try
      {
         delegate.start(xid, flags);
      }
      catch (Throwable e)
      {
         throw logger.toXAException(e);
      }

      logger.println("OK");
   }


//==============================================================

   public boolean isSameRM(XAResource xares)
      throws XAException
   {
      logger.println("\n" + this + ".isSameRM(XAResource xares)");
      // Logged before unwrapping, so a spy argument appears under its XAResource[n] name.
      logger.println("xares = " + xares);

      boolean result;
      try
      {
         // compare against the wrapped resource, not the spy
         if (xares instanceof SpyXAResource)
         {
            // Only one level of wrapping is removed, so a spy that wraps another spy still hands a
            // spy to the delegate.
            xares = ((SpyXAResource) xares).delegate;
         }

         result = delegate.isSameRM(xares);
      }
      catch (Throwable e)
      {
         throw logger.toXAException(e);
      }

      logger.println("OK (" + result + ")");

      return result;
   }

//==============================================================
// Utility Methods
//==============================================================

   public final String toString()
   {
      // Every trace header above is built from this string, so changing its form changes every
      // logged call.
      return "XAResource[" + instanceNumber + "]";
   }

//==============================================================
} // class
