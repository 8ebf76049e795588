// Plain stand-in for the cocos2d-x engine's activity (the engine is not rebuilt): init() lays out
// mFrameLayout with the view from onCreateView(), given getRenderer(); nothing is drawn.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	protected FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		mFrameLayout = new FrameLayout(this);
		Cocos2dxGLSurfaceView view = onCreateView();
		view.setCocos2dxRenderer(getRenderer());
		mFrameLayout.addView(view);
		setContentView(mFrameLayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public Cocos2dxRenderer getRenderer() {
		return new Cocos2dxRenderer();
	}
}
