package com.app.component

/**
 * The app-wide component that BaseApplication holds (BaseApplication.getComponent); nothing is provided through it yet.
 */
interface AppComponent
