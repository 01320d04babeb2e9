package com.teltano.loochadroid.net.impl;

import java.util.Observable;

public class AlwaysChangedObservable extends Observable{
	
    @Override
    public boolean hasChanged() {
    	return true;
    }

    // the JDK's notifyObservers reads the changed flag, not hasChanged(), as Android's does
    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
    
}
