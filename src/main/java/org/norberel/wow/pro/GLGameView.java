/*
 * GLSurfaceView subclass that only passes the context to its parent.
 */
package org.norberel.wow.pro;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GLGameView extends GLSurfaceView { 
	
	public GLGameView(Context context) {
		super(context);
	}
 
}
