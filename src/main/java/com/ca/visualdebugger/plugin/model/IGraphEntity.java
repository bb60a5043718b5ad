package com.ca.visualdebugger.plugin.model;

/**
 * Implemented by Node and Edge. The text is shown as a plain label.
 */
public interface IGraphEntity 
{	
    /**
     * This operation returns the associated plain text label for a model object. 
     */
    public String getLabel();	
}
