/*
 * A checked exception whose message is kept only in mMessage, not passed to the superclass.
 */
package apps.telephone;

class MMIException extends Exception
{
   String mMessage;

   MMIException(String msg)
   {
      mMessage = msg;
   }
}
