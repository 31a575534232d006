/*
 * Lets a list component accept the listener for sub-view clicks.
 */
package com.vallalor.common.list;

public interface EmpListSubViewClickProvider {
	public void setEmpListSubViewClickListener(EmpListSubViewClickListener l); 
}
