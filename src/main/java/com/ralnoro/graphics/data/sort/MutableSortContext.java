/*
 * Adds listener notification to SortContext. Each public setter except setSort(int, String)
 * changes the direction or variables through setSort and then sends a SortChangeEvent to every
 * registered SortContextListener. The sorting and its state stay in SortContext.
 */
package com.ralnoro.graphics.data.sort;

import javax.swing.event.EventListenerList;

public class MutableSortContext extends SortContext{
  private EventListenerList listeners = new EventListenerList();
  
  MutableSortContext(Object model, String[] sortVariables, int order) {
	super(model);
	setSort(order, sortVariables);
  }
  
  public void addSortContextListener(SortContextListener scl) {
    listeners.add(SortContextListener.class, scl);
  }

  public void removeSortContextListener(SortContextListener scl) {
    listeners.remove(SortContextListener.class, scl);
  }
  
  private void fireSortChangedEvent(SortChangeEvent sce) {
	SortContextListener arr[] = listeners.getListeners(SortContextListener.class);
   	if(arr == null) {
	  return;
	} 
 	for(int i=0; i<arr.length; i++) {
	  arr[i].sortChanged(sce);
	}
  }
  
  /**
   * An unchanged direction returns true without sorting again or notifying anyone. Otherwise
   * listeners are notified even when setSort rejects the change and returns false.
   */
  public boolean setSortOrder(int order) {
    if(order == sortDirection) {
	  return true;
	}
    boolean rc = setSort(order, variables);
    fireSortChangedEvent(new SortChangeEvent(this));
    return rc;  
  }
  
  public boolean setSortVariable(String sortVar) {
  	String[] vars = new String[1];
 	vars[0] = sortVar;
 	return setSortVariables(vars);
  }
  
  public boolean setSortVariables(String[] sortVars){
	boolean rc = setSort(sortDirection, sortVars);
	fireSortChangedEvent(new SortChangeEvent(this));
 	return rc;
  }
  
  /**
   * Unlike the other setters, this one sends no event to listeners.
   */
  public boolean setSort(int order, String var) {
	String[] vars = new String[1];
	vars[0] = var;
	return setSort(order, vars);
  }
}
