package com.teltano.loochadroid.net.impl;

import java.util.Observable;

public class AlwaysChangedObservable extends Observable{
	
    @Override
    public boolean hasChanged() {
    	return true;
    }
    
}
