/*
 * Presents the observations that a base filter marks as selected as a smaller, renumbered data
 * set: observation i here is the i-th selected observation of the base, found through an index
 * list built by scanning the base. Variable metadata, formats and values are forwarded to the
 * base, with row indices translated through that list, and sort contexts are ignored. The object
 * registers as a listener on its base, rebuilds the list when the base reports changes, and passes
 * each change on to its own listeners as a new event. Selection, colouring, subsets and where
 * clauses are not kept here; those calls do nothing or return false, null or zero.
 */
package com.ralnoro.graphics.data;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.data.sort.SortContext;
import com.ralnoro.graphics.silk.data.SelectionIterator;
import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.graphics.util.DynamicIntArray;

import java.awt.Color;
import java.util.EventListener;
import java.util.Locale;

import javax.swing.event.EventListenerList;

public class DataFilterSelectionFilter implements DataFilterReadInterface,
		DataFilterListenerInterface {

	/**
	 * Source of all data and metadata; null after removeSource or when constructed with null, and
	 * in that case indexList is null too.
	 */
	private DataFilterReadInterface baseFilter = null;

	/**
	 * Listeners of this filter, kept apart from those of the base; they receive the events built
	 * in dataFilterChanged.
	 */
	private EventListenerList dataFilterListeners = new EventListenerList();

	/**
	 * Base observation numbers of the selected rows, ascending because the scan runs upward; a
	 * position in this list is the observation number this filter exposes.
	 */
	private DynamicIntArray indexList = null;

	public DataFilterSelectionFilter(DataFilterReadInterface in) {
		baseFilter = in;
		initDataStructures();
	}

	// Collects the indices of the base filter's selected observations.
	private void initDataStructures() {
		if (baseFilter == null) {
			indexList = null;
			return;
		}
		// Removing first and adding again at the end means a rebuild does not stack a second
		// registration on the base, given that the base's remove undoes its add.
		baseFilter.removeDataFilterListener(this);
		indexList = new DynamicIntArray();
		// Example: a base of 5 observations with 1 and 3 selected gives the list [1, 3], so this
		// filter reports 2 observations.
		for (int i = 0; i < baseFilter.getNumberObservations(-1); i++) {
			if (baseFilter.isSelected(i)) {
				indexList.add(i);
			}
		}
		baseFilter.addDataFilterListener(this);
	}

	// Maps an index in this filter to the observation index in the base filter.
	private int mapIndex(long i) {
		// The long index is narrowed to int and must lie from 0 to getNumberObservations() minus
		// 1; with the list [1, 3], index 1 maps to base observation 3.
		return indexList.get((int) i);

	}

	public Object getSource() {
		return this;
	}

	public boolean setSource(Object source) {
		// Anything that is not a DataFilterReadInterface is refused with false and leaves the
		// current base and its listener registration untouched.
		if (!(source instanceof DataFilterReadInterface)) {
			return false;
		}
		if (baseFilter != null) {
			// Detach from the old base so it stops sending events here before the list is rebuilt
			// for the new one.
			baseFilter.removeDataFilterListener(this);
		}
		baseFilter = (DataFilterReadInterface) source;
		initDataStructures();
		return true;
	}

	public boolean setSource(Object source, Locale locale) {
		return setSource(source);
	}

	public boolean removeSource() {
		if (baseFilter != null) {
			baseFilter.removeDataFilterListener(this);
		}
		baseFilter = null;
		// With baseFilter null this sets indexList to null, so row-based calls need a new source
		// before they can be used.
		initDataStructures();
		return true;
	}

	public int getNumberVariables() {
		return baseFilter.getNumberVariables();
	}

	public boolean verifyVariable(Object variableId) {
		return baseFilter.verifyVariable(variableId);
	}

	public Object getVariableId(int idx) {
		return baseFilter.getVariableId(idx);
	}

	public int getVariableIndex(Object variableId) {
		return baseFilter.getVariableIndex(variableId);
	}

	public Object getExactVariableId(Object variableId) {
		return baseFilter.getExactVariableId(variableId);
	}

	public Object getVariableDescription(Object variableId) {
		return baseFilter.getVariableDescription(variableId);
	}

	public Object getVariableDescription(int idx) {
		return baseFilter.getVariableDescription(idx);
	}

	public Class getVariableClass(Object variableId) {
		return baseFilter.getVariableClass(variableId);
	}

	public Class getVariableClass(int idx) {
		return baseFilter.getVariableClass(idx);
	}

	public int getNumberObservations(Object variableId) {
		// Every variable has the same number of rows here, so the id is not used.
		return this.getNumberObservations(-1);
	}

	public int getNumberObservations(int variableIndex) {
		return indexList.getNumberElements();
	}

	public boolean isMissing(Object variableId, Object value) {
		return baseFilter.isMissing(variableId, value);
	}

	public boolean isMissing(int variableIdx, Object value) {
		return baseFilter.isMissing(variableIdx, value);
	}

	public Object getValue(Object variableId, long iobs) {
		return baseFilter.getValue(variableId, mapIndex(iobs));
	}

	public Object getValue(Object variableId, long iobs, SortContext sort) {
		// The sort context is ignored; rows always follow the order of the index list.
		return getValue(variableId, iobs);
	}

	public Object getValue(int variableIndex, long iobs) {
		return baseFilter.getValue(variableIndex, mapIndex(iobs));
	}

	public Object getValue(int variableIndex, long iobs, SortContext sort) {
		return getValue(variableIndex, iobs);
	}

	public boolean isNumericVariable(Object variableId) {
		return baseFilter.isNumericVariable(variableId);
	}

	public boolean isNumericVariable(int variableIndex) {
		return baseFilter.isNumericVariable(variableIndex);
	}

	public double getNumericValue(Object variableId, long iobs) {
		return baseFilter.getNumericValue(variableId, mapIndex(iobs));
	}

	public double getNumericValue(Object variableId, long iobs, SortContext sort) {
		return getNumericValue(variableId, iobs);
	}

	public double getNumericValue(int variableIndex, long iobs) {
		return baseFilter.getNumericValue(variableIndex, mapIndex(iobs));
	}

	public double getNumericValue(int variableIndex, long iobs, SortContext sort) {
		return getNumericValue(variableIndex, iobs);
	}

	public Object[] getRowValues(long iobs) {
		return baseFilter.getRowValues(mapIndex(iobs));
	}

	public Object[] getRowValues(long iobs, SortContext sort) {
		return getRowValues(iobs);
	}

	public int getRowValues(long iobs, Object[] objs, SortContext sort) {
		return getRowValues(iobs, objs);
	}

	public int getRowValues(long iobs, Object[] objs) {
		return baseFilter.getRowValues(mapIndex(iobs), objs);
	}

	public Object getFormat(Object variableId, Class type) {
		return baseFilter.getFormat(variableId, type);
	}

	public String getFormattedValue(Object variableId, Object value, Object format) {
		return baseFilter.getFormattedValue(variableId, value, format);
	}

	public String getFormattedValue(Object variableId, long iobs,
			SortContext sort, Object format) {
		return getFormattedValue(variableId, iobs, format);
	}

	public String getFormattedValue(Object variableId, long iobs, Object format) {
		return baseFilter.getFormattedValue(variableId, mapIndex(iobs), format);
	}

	public void unselectAll() {

	}

	/**
	 * No row is reported as selected, even though each row held here was selected in the base when
	 * the list was built.
	 */
	public boolean isSelected(long iobs) {
		return false;
	}

	public boolean isSelected(long iobs, SortContext sort) {
		return false;
	}

	public void setSelected(long iobs, boolean selected) {
	}

	public void setSelected(long iobs, SortContext sort, boolean selected) {

	}

	public void setSelected(Object iobs, boolean outside) {


	}

	public void setSelected(Object iobs, boolean outside, IOBSInterface opr) {

	}

	public void setSelected(Object list, SortContext sort, boolean selected) {

	}

	public void setSelected(Object list, SortContext sort, boolean selected,
			IOBSInterface opr) {

	}

	public boolean isGraphed(long iobs) {
		return baseFilter.isGraphed(mapIndex(iobs));
	}

	public boolean isGraphed(long iobs, SortContext sort) {
		// Same mapping as the two-argument form; the sort context plays no part.
		return baseFilter.isGraphed(mapIndex(iobs));
	}

	public void setGraphed(long iobs, boolean graphed) {
		// Only this single-row, unsorted form passes graphing through to the base; the other
		// setGraphed forms do nothing.
		baseFilter.setGraphed(mapIndex(iobs), graphed);
	}

	public void setGraphed(long iobs, SortContext sort, boolean graphed) {

	}

	public void setGraphed(Object iobs, boolean outside) {

	}

	public void setGraphed(Object list, SortContext sort, boolean graphed) {
	}

	public void setGraphed(Object iobs, boolean outside, IOBSInterface opr) {

	}

	public void setGraphed(Object list, SortContext sort, boolean graphed,
			IOBSInterface opr) {

	}

	public void setAllGraphed(boolean graph) {

	}

	public boolean addDataFilterListener(Object listener) {
		// Only DataFilterListenerInterface instances are accepted; anything else, null included,
		// returns false without registering.
		if (!(listener instanceof DataFilterListenerInterface)) {
			return false;
		}
		dataFilterListeners.add(DataFilterListenerInterface.class,
				(DataFilterListenerInterface) listener);
		return true;
	}

	public boolean removeDataFilterListener(Object listener) {
		if (!(listener instanceof DataFilterListenerInterface)) {
			return false;
		}
		dataFilterListeners.remove(DataFilterListenerInterface.class,
				(DataFilterListenerInterface) listener);

		return true;
	}

	public void sendEvent(Object event) {
		// do nothing

	}

	public Object getSubsetList() {
		return null;
	}

	public boolean setSubsetList(Object list) {
		return false;
	}

	/**
	 * Returns 0 whatever idx is given; index translation happens only through mapIndex.
	 */
	public int getObservationNumber(int idx) {
		return 0;
	}

	public boolean applyWhereClause(String where, boolean resetPrevious) {
		return false;
	}

	public String getWhereClause() {
		return null;
	}

	public Color getObservationColor(long iobs) {
		return null;

	}

	public Color getObservationColor(long iobs, SortContext sort) {
		return null;
	}

	public boolean setObservationColor(long iobs, Color color) {
		return false;

	}

	public void setObservationColor(Object list, SortContext sort, Color color) {

	}

	public void setObservationColor(Object obs, Color color) {

	}

	public void setObservationColor(Object list, SortContext sort, Color color,
			IOBSInterface opr) {

	}

	public void setObservationColor(Object list, Color color,
			IOBSInterface opr) {

	}

	public boolean setObservationColor(long iobs, SortContext sort, Color color) {
		return false;
	}

	public void dataFilterChanged(DvrDataFilterEvent evt) {
		// Type 2 events carry an int array in oldValue and may carry a Number in newValue that
		// limits how many of its entries count.
		if (evt.type == 2) {
			if(baseFilter == null)return;
			int[] array = (int[])evt.oldValue;
			if(array == null){
				// A null array empties the list without rescanning the base.
				indexList.removeAll();
			} else{
				int numInList = array.length;
				// A Number in newValue caps the count, then it is clamped to the array length:
				// with a 4-entry array, 2 gives 2 and 7 gives 4.
				if(evt.newValue != null && evt.newValue instanceof Number){
					numInList = ((Number)evt.newValue).intValue();
				}
				if(numInList > array.length)numInList = array.length;
				// Each counted entry triggers a full rescan of the base; an empty array or a count
				// of zero leaves the list as it was.
				for(int i = 0; i < numInList; i++){
					initDataStructures();
				}
			}
		} else{
			// Other event types rebuild only once the base has finished adjusting; the event is
			// still forwarded either way.
			if(!evt.isAdjusting){
				initDataStructures();
			}
		}
		// Listeners hear a type 3 event from this filter; the base's event reaches its other
		// listeners as sent.
		sendDataEvent(new DvrDataFilterEvent(this, 3, evt.oldValue, evt.newValue,
				evt.isAdjusting));
	}

	private void sendDataEvent(DvrDataFilterEvent event) {

		// getListeners returns a fresh array, so listeners that add or remove themselves during
		// dispatch do not disturb this loop.
		EventListener[] list = dataFilterListeners
				.getListeners(DataFilterListenerInterface.class);
		for (int i = 0; i < list.length; i++) {
			DataFilterListenerInterface df = (DataFilterListenerInterface) list[i];
			df.dataFilterChanged(event);
		}

	}

	public boolean isIndexInCurrentSubset(int idx) {
		return false;
	}

	public void setSelected(String[] vars, DataRange[] ranges,
			boolean selected, boolean matchAllInObservation) {
		

	}

	public void setGraphed(String[] vars, DataRange[] ranges, boolean graphed,
			boolean matchAllInObservation) {
		

	}

	public SelectionIterator getSelections() {
		return null;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * Selections are reported as not local, and setSelectionsLocal ignores its argument.
	 */
	public boolean areSelectionsLocal() {
		return false;
	}

	public void setSelectionsLocal(boolean selectionsLocal) {

	}

	public void setSelected(String[] strings, DataRange[] dataranges,
			boolean selections) {
		
	}

	public void setGraphed(String[] strings, DataRange[] dataranges,
			boolean[] graphed, boolean[] useFormat, boolean extendCurrentGraphedState,
			boolean setOrClearAll) {
		
	}

	/**
	 * Graphing is reported as not local, and setGraphedLocal ignores its argument.
	 */
	public boolean isGraphedLocal() {
		return false;
	}

	public void setGraphedLocal(boolean graphedLocal) {
	}

}
