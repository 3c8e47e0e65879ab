/*
 * Keeps a permutation of a data source's observation indexes sorted by one or more variables, and
 * maps positions through it for the whole source or for a filter's subset. setSort checks the
 * direction and variables, then doSort rebuilds the permutation. Each variable after the first is
 * heap sorted only inside the runs of equal values the one before it left, and byGroups holds the
 * ends of those runs. getSortedIndex builds per-filter orderings lazily and caches them,
 * subscribing to each such filter. dataFilterChanged drops or rebuilds this cached state when the
 * source or a cached filter reports a change.
 */
package com.ralnoro.graphics.data.sort;

import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.graphics.silk.util.FilterFactory;
import com.ralnoro.graphics.util.DynamicIntArray;
import com.ralnoro.graphics.util.Extract;
import com.ralnoro.graphics.util.StringCompare;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SortContext implements DataFilterListenerInterface {
  public static final int SORT_DESCENDING = -1;
  public static final int SORT_DATA       =  0;
  public static final int SORT_ASCENDING  =  1;

  protected DataFilterReadInterface source = null;
  protected int sortDirection = SORT_DATA;
  protected String[] variables = null;
  /**
   * When false, getSortedIndex returns every index unchanged.
   */
  protected boolean isLocal = true;
  /**
   * Maps a sorted position to a data index. It is null in data order, and getSortedIndex then
   * passes positions through as they are.
   */
  protected int[] indexes = null;
  /**
   * Maps each variable to the inclusive end positions of its runs of equal values in indexes, in
   * ascending order.
   */
  protected Hashtable byGroups = new Hashtable();
  /**
   * Maps each filter to its array from getSortedSubsetList, kept until that filter changes or
   * loses its subset list.
   */
  protected Hashtable sortedSubsetLists = new Hashtable();
  /**
   * Filters this object has subscribed to, so dispose can unsubscribe from each one.
   */
  protected Vector otherFilters = new Vector();

  SortContext(Object model) {
    if(model == null) {
	  throw new IllegalArgumentException("Null filter not allowed for sort context");
	}
    source = FilterFactory.getDataSourceFilter(model);
    if(source == null) {
  	  throw new IllegalArgumentException("Invalid model in SortContext");
  	}
    source.addDataFilterListener(this);
    // Starts in data order, with the identity permutation over every observation.
    indexes = new int[source.getNumberObservations(-1)];
    for(int i=0; i<indexes.length; i++) {
	  indexes[i] = i;
	}
  }
  
  /**
   * Unsubscribes from the source and from every filter in otherFilters, then drops all sort state.
   */
  void dispose() {
    if(source != null) {
	  source.removeDataFilterListener(this);
	}
	source = null;
	if(otherFilters != null && otherFilters.size() > 0) {
	  for(int i=0; i<otherFilters.size(); i++) {
	    ((DataFilterReadInterface)otherFilters.elementAt(i)).removeDataFilterListener(this);
	  }
	  otherFilters.clear();
	}
	otherFilters = null;
	variables = null;
	indexes = null;
	if(byGroups != null) {
	  byGroups.clear();
	}
	byGroups = null;
	if(sortedSubsetLists != null) {
	  sortedSubsetLists.clear();
	}
	sortedSubsetLists = null;	
  }
  
  /**
   * Each check returns false before any field changes, so a rejected call keeps the previous
   * direction, variables and permutation. A single unknown variable rejects the whole call.
   */
  boolean setSort(int order, String[] sortVariables) {
	if((order != SORT_ASCENDING) && (order != SORT_DATA) && (order != SORT_DESCENDING)) {
	  return false;
	}
    if(sortVariables == null) {
	  return false;
	}
	int numVars = Extract.getNumberItems(sortVariables, Extract.getSourceType(sortVariables));
	if(numVars < 1) {
	  return false;
	}	
	Enumeration e = Extract.elements(sortVariables);
	String[] vars = new String[numVars];
	int count = 0;
	while(e.hasMoreElements()){
	  Object var = e.nextElement();
	  if(!source.verifyVariable(var)) {
		return false;
	  } else {
	    vars[count++] = var.toString();
	  }
	}
    // Variables are stored by their toString form, and only after every one has been verified.
    sortDirection = order;
	variables = vars;
	return doSort();
  }

  /**
   * Returns the data index at sorted position i. With a filter, it returns the subset-list
   * position of the i-th subset member in sorted order. An out-of-range i, or a context with no
   * permutation, returns i itself.
   */
  public int getSortedIndex(int i, DataFilterReadInterface filter) {
	if(!isLocal || (indexes == null) || (i < 0) || i >= indexes.length) {
	  return i;
	}
	if(filter == null) {
	  return indexes[i]; 
	}
	// A filter without a subset list is treated like no filter, and any cached list and
	// subscription for it are dropped.
	if(filter.getSubsetList() == null) {
	  if(sortedSubsetLists.containsKey(filter)) {
	    sortedSubsetLists.remove(filter);
		filter.removeDataFilterListener(this);
		otherFilters.remove(filter);
	  }
	  return indexes[i]; 
	}
	int[] list = (int[])sortedSubsetLists.get(filter);	
	// Built on first use for this filter and reused until it is removed here or by
	// dataFilterChanged.
	if(list == null) {
	  list = getSortedSubsetList(filter);
	  sortedSubsetLists.put(filter, list);
	  if(!otherFilters.contains(filter)) {
	    filter.addDataFilterListener(this);
	    otherFilters.add(filter);
	  }
	}
    return list[i];
  }
  
  /**
   * Walks the full sorted order, keeps the members of the filter's subset, and translates each one
   * to its position in the subset list. Example: indexes [2,0,1] with subset list [0,2] gives
   * [1,0].
   */
  private int[] getSortedSubsetList(DataFilterReadInterface filter) {
    int[] rc = new int[filter.getNumberObservations(-1)];
	int current = 0;
	for(int i=0; i<indexes.length; i++) {
	  if(filter.isIndexInCurrentSubset(indexes[i])) {
	    rc[current++] = getIndexOf(indexes[i], (int[])filter.getSubsetList());
	  }
	}
	return rc;
  }
  
  /**
   * Linear search that yields the last position holding val, or val itself when it is absent.
   */
  private int getIndexOf(int val, int[] list) {
	int rc = val;
	for(int i=0; i<list.length; i++) {
	  if(val == list[i]) {
		rc = i;
	  }
	}
	return rc;
  }
  
  public Object getSource() {
    return source.getSource();
  }
  
  public int getSortOrder() {
    return sortDirection;
  }
  
  public String[] getSortVariables() {
    return variables;
  }
  
  /**
   * Returns false when no source or variables are set. It also returns false partway through when
   * a variable has no valid index.
   */
  private boolean doSort() {
	if((source == null) || (variables == null) || (variables.length < 1)) {
	  return false;  
	}
	// A new sort starts from data order, with no group ends or subset lists left from the last one.
	byGroups.clear();
	sortedSubsetLists.clear();
	indexes = new int[source.getNumberObservations(-1)];
	for(int i=0; i<indexes.length; i++) {
	  indexes[i] = i;
	}
    // Data order clears the permutation, so getSortedIndex falls back to the identity mapping. The
    // variables stay, so a later change of direction sorts by them again.
    if(sortDirection == SORT_DATA) {
	  indexes = null;
	  return true;	
    }
	
	// Example: sorting by A may leave run ends [1,4]. B is then sorted over positions 0..1 and
	// 2..4 separately, so ties in A are ordered by B.
	Object lastSortVariable = null;
	for(int i=0; i<variables.length; i++) {
	  Object sortVariable = variables[i];
	  int startIndex = 0;
	  int endIndex = -1;
	  if(lastSortVariable != null) {
		int[] byGroups = getByGroups(lastSortVariable);
		if(byGroups != null) {
		  for(int j=0; j<byGroups.length; j++) {
		    startIndex = endIndex + 1;
		    endIndex = byGroups[j];
			if(!heapSort(source, sortVariable, startIndex, endIndex)) {
			  return false;	
			}
		  }
		} else {
		  // The previous variable stored no run ends, so B is sorted over the whole range.
		  if(!heapSort(source, sortVariable, startIndex, source.getNumberObservations(-1)-1)) {
		    return false;
		  }
		}
	  } else {
  	    if(!heapSort(source, sortVariable, startIndex, source.getNumberObservations(-1)-1)) {
		  return false;
	    }
	  }
	  lastSortVariable = sortVariable;
	}
	return true;
  }
  
  private int[] getByGroups(Object variable) {
    return (int[])byGroups.get(variable);
  }
  
  /**
   * Appends to any ends already stored for the variable, because every run of the previous
   * variable adds its own. Example: sorting B in run 0..1 stores [0,1], and sorting it in run 2..4
   * then adds [3,4], giving [0,1,3,4].
   */
  private void setByGroups(Object variable, int[] ilist) {
	int[] current = (int[])byGroups.get(variable);
	int[] list = null;
	if(current != null) {
	  DynamicIntArray arr = new DynamicIntArray();
	  for(int i=0; i<current.length; i++) {
	    arr.add(current[i]);
	  }
	  for(int i=0; i<ilist.length; i++) {
		arr.add(ilist[i]);
	  }
	  list = new int[arr.getNumberElements()];
	  for(int i=0; i<list.length; i++) {
	    list[i] = arr.get(i);
	  }
	} else {
	  list = ilist;  
	}
	byGroups.put(variable, list);  
  }
  
  /**
   * Out-of-range positions and a == b are ignored.
   */
  private void swap(int a, int b) {
	if((a < 0) || (a >= indexes.length) || (b < 0) || (b >= indexes.length) || (a == b)) {
	  return;
	}
	int temp = indexes[a];	
	indexes[a] = indexes[b];
	indexes[b] = temp;
  }
  
  /**
   * Heap sorts indexes over the inclusive range startIndex..endIndex by the variable's values.
   * compare flips its sign for descending order, so the top of the heap is always the element that
   * belongs last, and each extraction fills the range from the right.
   */
  private boolean heapSort(DataFilterReadInterface dfri, Object variable, int startIndex, int endIndex) {
    if(dfri == null) {
	  return false;
	}
	int varIndex = dfri.getVariableIndex(variable);
	if(varIndex < 0 || varIndex >= dfri.getNumberVariables()) {
	  return false;
	}
	
	int heapSize = endIndex - startIndex + 1;
	int n = heapSize;
	// Builds the heap bottom-up, starting from the last parent in the range.
	for(int i=startIndex + heapSize/2-1; i>=startIndex; i--) {
	  heapify(dfri, varIndex, i, startIndex, heapSize);
	}
	
	Object currentByValue = null;
	DynamicIntArray byGroups = new DynamicIntArray();
	// After each extraction, the placed element is moved right past equal values that have smaller
	// data indexes. A run end is recorded whenever its value differs from the previously placed
	// one, which, scanning right to left, is the last position of each run.
	for(int i=n; i>=1; i--) {
	  swap(startIndex + i-1, startIndex);
	  heapSize--;
	  stabilizeIndexList(dfri, varIndex, startIndex + heapSize, endIndex);
	  Object value = dfri.getValue(varIndex, getSortedIndex(startIndex + i-1, null));
	  if(compare(currentByValue, value) != 0) {
		byGroups.add(startIndex + i-1);
		currentByValue = value;
	  }
	  heapify(dfri, varIndex, startIndex, startIndex, heapSize);
	}
	// Run ends were collected from right to left, so they are reversed into ascending order.
	int[] by = new int[byGroups.getNumberElements()];
	for(int j=by.length-1, k=0; j>=0; j--, k++) {
	  by[j] = byGroups.get(k);
	}
	setByGroups(variable, by);
	return true;
  }
  
  // Keeps equal values after the locked position in their original data order.
  private void stabilizeIndexList(DataFilterReadInterface dfri, int varIndex, int lockPosition, int endIndex) {
	if(lockPosition >= indexes.length || lockPosition > endIndex) {
	  return;
	}
	Object iValue = dfri.getValue(varIndex, indexes[lockPosition]);
	int swapPosition = lockPosition;
	for(int i=lockPosition+1; i<=endIndex; i++) {
	  Object compareValue = dfri.getValue(varIndex, indexes[i]);
	  if(compare(iValue, compareValue) != 0) {
		return;
	  }
	  // Stops once the data indexes are already in order. Example: locked data index 7 followed by
	  // an equal value at data index 2 swaps, giving 2 then 7.
	  if(indexes[i] >= indexes[swapPosition]) {
	    return;
	  }
	  swap(swapPosition, i);
	  swapPosition = i;
	}	
  }
  
  /**
   * Sift-down in a heap rooted at heapStartIndex, with child positions computed relative to that
   * root. Example: root 10 and i 11 give children 13 and 14.
   */
  private void heapify(DataFilterReadInterface dfri, int varIndex, int i, int heapStartIndex, int heapSize) {
	int left = heapStartIndex + 2*(i-heapStartIndex)+1;
	int right = heapStartIndex + 2*(i-heapStartIndex)+2;
	int largest;
	if(left < heapStartIndex + heapSize && compare(dfri.getValue(varIndex, getSortedIndex(left, null)), dfri.getValue(varIndex, getSortedIndex(i, null))) > 0) {
	  largest = left;
	} else {
	  largest = i;	
	}
	if(right < heapStartIndex + heapSize && compare(dfri.getValue(varIndex, getSortedIndex(right, null)), dfri.getValue(varIndex, getSortedIndex(largest, null))) > 0) {
	  largest = right;
	}
	if(largest != i) {
	  swap(i, largest);	
	  heapify(dfri, varIndex, largest, heapStartIndex, heapSize);
	}
  }
  
  // Returns -999 when only one value is null or the value types do not match.
  private int compare(Object a, Object b) {
	if(a == null && b == null) {
	  return 0;
	}
	 if(a == null || b == null) {
	   return -999;
	 }
	if(a instanceof Number) {
	  if(!(b instanceof Number)) {
		return -999;
	  }
	  double aVal = ((Number)a).doubleValue();
	  double bVal = ((Number)b).doubleValue();
	  // NaN always ranks lowest, so it comes first in ascending order and last in descending
	  // order.
	  if(Double.isNaN(aVal) && Double.isNaN(bVal)) {
		return 0;  
	  }
	  if(Double.isNaN(aVal)){
		return (sortDirection == SORT_ASCENDING)? -1 : 1;
	  }
	  if(Double.isNaN(bVal)) {
		return (sortDirection == SORT_ASCENDING)? 1 : -1;
	  }
      if(aVal < bVal) {
		return (sortDirection == SORT_ASCENDING)? -1 : 1;
	  } else if(bVal < aVal) {
	  	return (sortDirection == SORT_ASCENDING)? 1 : -1;
	  } 
	  return 0;
	} else {
	  String aVal = a.toString();
	  String bVal = b.toString();
	  // Strings are compared with StringCompare, and the result is negated for descending order.
	  int rc = StringCompare.compareTo(aVal, bVal);
	  if(sortDirection == SORT_DESCENDING) {
		return -rc;  
	  }
	  return rc;
	}
  }

  /**
   * For events of type 3 from the source, rebuilds an identity permutation over the new
   * observation count and sorts again. When no variables are set, doSort returns early, so this
   * reset keeps indexes sized to the current data. For a cached filter, only its ordering is
   * dropped, and getSortedIndex rebuilds it on next use.
   */
  @Override
  public void dataFilterChanged(DvrDataFilterEvent evt) {
    if(evt == null || evt.source == null) {
	  return;
	}
	if(evt.type == 3) {
      if(evt.source == source) {
		sortedSubsetLists.clear();
		indexes = new int[source.getNumberObservations(-1)];
		for(int i=0; i<indexes.length; i++) {
		  indexes[i] = i;
		}
		doSort();
      } else if(sortedSubsetLists.containsKey(evt.source)) {
		sortedSubsetLists.remove(evt.source);
  	  }
    }
  }
}
