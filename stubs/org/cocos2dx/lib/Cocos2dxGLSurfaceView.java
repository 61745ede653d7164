// Stand-in for the Cocos2d-x engine's GL surface view (no renderer: the engine's renderer is not rebuilt).
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context aContext) {
		super(aContext);
	}
}
