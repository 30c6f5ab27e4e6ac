/*
 * Pairs a name string with a data string, both set once.
 */
package apps.im;

class GotoThingy
{
    String name;
    String data;

    public GotoThingy( String name, String data )
    {
        this.name = name;
        this.data = data;
    }
}
