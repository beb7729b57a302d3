package com.ibm.fluidquery.jdbcspyoraclesalescloud;

import java.io.PrintWriter;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Writes the spy's log lines, and formats the XA values they show.
 */
public class SpyLoggerForDataSource
{
   private static final int[] FLAGS = {XAResource.TMENDRSCAN, XAResource.TMFAIL, XAResource.TMJOIN,
      XAResource.TMONEPHASE, XAResource.TMRESUME, XAResource.TMSTARTRSCAN, XAResource.TMSUCCESS,
      XAResource.TMSUSPEND};
   private static final String[] FLAG_NAMES = {"TMENDRSCAN", "TMFAIL", "TMJOIN", "TMONEPHASE", "TMRESUME",
      "TMSTARTRSCAN", "TMSUCCESS", "TMSUSPEND"};

   private final PrintWriter out;

   public SpyLoggerForDataSource(PrintWriter out)
   {
      this.out = out;
   }

   public void println(String line)
   {
      out.println(line);
      out.flush();
   }

   public String formatXid(Xid xid)
   {
      if (xid == null)
      {
         return "null";
      }
      return "Xid[formatId=" + xid.getFormatId() + ", gtrid=" + hex(xid.getGlobalTransactionId())
         + ", bqual=" + hex(xid.getBranchQualifier()) + "]";
   }

   private static String hex(byte[] bytes)
   {
      StringBuilder text = new StringBuilder();
      for (byte b : bytes == null ? new byte[0] : bytes)
      {
         text.append(String.format("%02x", b));
      }
      return text.toString();
   }

   /**
    * The names of the XAResource flags set, joined by '|'; TMNOFLAGS for none, and any other
    * bits in hexadecimal.
    */
   public String formatFlags(int flags)
   {
      if (flags == XAResource.TMNOFLAGS)
      {
         return "TMNOFLAGS";
      }
      StringBuilder names = new StringBuilder();
      int rest = flags;
      for (int i = 0; i < FLAGS.length; i++)
      {
         if ((flags & FLAGS[i]) != 0)
         {
            names.append(names.length() > 0 ? "|" : "").append(FLAG_NAMES[i]);
            rest &= ~FLAGS[i];
         }
      }
      if (rest != 0)
      {
         names.append(names.length() > 0 ? "|" : "").append("0x").append(Integer.toHexString(rest));
      }
      return names.toString();
   }

   public String formatPrepareResult(int result)
   {
      switch (result)
      {
         case XAResource.XA_OK:
            return "XA_OK";
         case XAResource.XA_RDONLY:
            return "XA_RDONLY";
         default:
            return String.valueOf(result);
      }
   }

   /**
    * Logs the failure of a call and gives the XAException to throw: an XAException as it is,
    * anything else as an XAER_RMERR one caused by it.
    */
   public XAException toXAException(Throwable t)
   {
      println("*** " + t);
      if (t instanceof XAException)
      {
         return (XAException) t;
      }
      XAException e = new XAException(XAException.XAER_RMERR);
      e.initCause(t);
      return e;
   }
}
