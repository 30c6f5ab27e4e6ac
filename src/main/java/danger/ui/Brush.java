package danger.ui;

/**
	A brush draws points.
*/

public class Brush
{
	/**
	 * Draws nothing here, and makeThick and makeThin return this same brush.
	 */
	void drawPoint(int x, int y)
	{}
    
    Brush makeThick()
    { return this; }
    
    Brush makeThin()
    { return this; }
}
