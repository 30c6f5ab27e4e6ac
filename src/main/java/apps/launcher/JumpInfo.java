package apps.launcher;

import danger.app.Bundle;

//------------------------------------------------------------------------------
// JumpInfo
//------------------------------------------------------------------------------
// Holds an application bundle and its original hot key.

class JumpInfo
{
    Bundle			app;
    /**
     * Hot key before editing, restored on cancel by revert(); 0 means none.
     */
    char			origHotKey;
}
