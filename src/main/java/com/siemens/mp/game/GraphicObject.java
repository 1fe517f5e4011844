package com.siemens.mp.game;

import com.siemens.mp.misc.NativeMem;

/**
 * An object that a GraphicObjectManager draws.
 */
public abstract class GraphicObject extends NativeMem {
    // internal data
    private Object nativeObject;
}
