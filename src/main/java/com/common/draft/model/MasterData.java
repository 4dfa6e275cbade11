/*
 * Pairs a master record id with its class. Both fields are set only in the constructor, with no
 * setters, and the type is Serializable.
 */
package com.common.draft.model;

import java.io.Serializable;

public class MasterData implements Serializable{

    private long masterId;
    private Class masterClass;

    public MasterData(long masterId,Class masterClass){
        this.masterId = masterId;
        this.masterClass = masterClass;
    }

    public Class getMasterClass(){
        return this.masterClass;
    }

    public long getMasterId(){
        return this.masterId;
    }
}
