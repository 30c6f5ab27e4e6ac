/*
 * Declares an interface with no members; implementing it adds nothing.
 */
package apps.im;

public interface IMEvents 
{

}
