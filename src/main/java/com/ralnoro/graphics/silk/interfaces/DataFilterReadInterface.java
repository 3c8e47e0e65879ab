/*
 * Declares the read and update contract that FilterFactory looks for when it turns a model into a
 * data filter. Many queries come in overloads that address a variable either by its id or by its
 * index, and an observation either directly or through a SortContext. Selection, graphed state and
 * observation colour each have single-observation setters and list setters, and the list forms can
 * also take an IOBSInterface. Listeners are added and removed as plain Objects, and sendEvent
 * takes its event as an Object too.
 */
package com.ralnoro.graphics.silk.interfaces;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.data.sort.SortContext;
import com.ralnoro.graphics.silk.data.SelectionIterator;

import java.awt.Color;
import java.util.Locale;

/**
 * A filtered view of a data source: its variables, its observations (rows, numbered from 0), their
 * values and their selected, graphed and colour states, and listeners told of changes. Methods
 * taking a SortContext read the observation at that position of the sort.
 */
public interface DataFilterReadInterface {

   /**
    * An operation applied to each observation of a list handed to the list setters.
    */
   interface IOBSInterface {
   }

   Object getSource();

   /**
    * Both setSource forms report their outcome as a boolean; the second also takes a Locale.
    */
   boolean setSource(Object source);

   boolean setSource(Object source, Locale locale);

   boolean removeSource();

   int getNumberVariables();

   boolean verifyVariable(Object variableId);

   /**
    * getVariableId and getVariableIndex convert between the two ways a variable is addressed, and
    * the paired overloads below accept both.
    */
   Object getVariableId(int idx);

   int getVariableIndex(Object variableId);

   Object getExactVariableId(Object variableId);

   Object getVariableDescription(Object variableId);

   Object getVariableDescription(int idx);

   Class getVariableClass(Object variableId);

   Class getVariableClass(int idx);

   /**
    * The observation count is asked per variable, by id or by index.
    */
   int getNumberObservations(Object variableId);

   int getNumberObservations(int variableIndex);

   boolean isMissing(Object variableId, Object value);

   boolean isMissing(int variableIdx, Object value);

   Object getValue(Object variableId, long iobs);

   Object getValue(Object variableId, long iobs, SortContext sort);

   Object getValue(int variableIndex, long iobs);

   Object getValue(int variableIndex, long iobs, SortContext sort);

   boolean isNumericVariable(Object variableId);

   boolean isNumericVariable(int variableIndex);

   /**
    * getNumericValue gives a primitive double where getValue gives an Object.
    */
   double getNumericValue(Object variableId, long iobs);

   double getNumericValue(Object variableId, long iobs, SortContext sort);

   double getNumericValue(int variableIndex, long iobs);

   double getNumericValue(int variableIndex, long iobs, SortContext sort);

   Object[] getRowValues(long iobs);

   Object[] getRowValues(long iobs, SortContext sort);

   /**
    * These forms fill an array the caller supplies and return an int instead of allocating a new
    * array.
    */
   int getRowValues(long iobs, Object[] objs, SortContext sort);

   int getRowValues(long iobs, Object[] objs);

   /**
    * getFormat gives a format Object that the getFormattedValue forms accept as their last
    * argument.
    */
   Object getFormat(Object variableId, Class type);

   String getFormattedValue(Object variableId, Object value, Object format);

   String getFormattedValue(Object variableId, long iobs, SortContext sort, Object format);

   String getFormattedValue(Object variableId, long iobs, Object format);

   void unselectAll();

   boolean isSelected(long iobs);

   boolean isSelected(long iobs, SortContext sort);

   void setSelected(long iobs, boolean selected);

   void setSelected(long iobs, SortContext sort, boolean selected);

   /**
    * These take an Object in place of a long observation number, with a boolean flag and
    * optionally an IOBSInterface.
    */
   void setSelected(Object iobs, boolean outside);

   void setSelected(Object iobs, boolean outside, IOBSInterface opr);

   void setSelected(Object list, SortContext sort, boolean selected);

   void setSelected(Object list, SortContext sort, boolean selected, IOBSInterface opr);

   boolean isGraphed(long iobs);

   boolean isGraphed(long iobs, SortContext sort);

   void setGraphed(long iobs, boolean graphed);

   void setGraphed(long iobs, SortContext sort, boolean graphed);

   void setGraphed(Object iobs, boolean outside);

   void setGraphed(Object list, SortContext sort, boolean graphed);

   void setGraphed(Object iobs, boolean outside, IOBSInterface opr);

   void setGraphed(Object list, SortContext sort, boolean graphed, IOBSInterface opr);

   void setAllGraphed(boolean graph);

   /**
    * Registration reports its result as a boolean; listeners are taken as Object, so their type is
    * not checked at compile time.
    */
   boolean addDataFilterListener(Object listener);

   boolean removeDataFilterListener(Object listener);

   void sendEvent(Object event);

   Object getSubsetList();

   boolean setSubsetList(Object list);

   /**
    * getObservationNumber and isIndexInCurrentSubset take an int index, unlike the long
    * observation numbers used elsewhere.
    */
   int getObservationNumber(int idx);

   boolean applyWhereClause(String where, boolean resetPrevious);

   String getWhereClause();

   Color getObservationColor(long iobs);

   Color getObservationColor(long iobs, SortContext sort);

   boolean setObservationColor(long iobs, Color color);

   void setObservationColor(Object list, SortContext sort, Color color);

   void setObservationColor(Object obs, Color color);

   void setObservationColor(Object list, SortContext sort, Color color, IOBSInterface opr);

   void setObservationColor(Object list, Color color, IOBSInterface opr);

   boolean setObservationColor(long iobs, SortContext sort, Color color);

   boolean isIndexInCurrentSubset(int idx);

   /**
    * These select or graph by value, taking variable names as strings together with DataRange
    * values such as a ContinuousRange.
    */
   void setSelected(String[] vars, DataRange[] ranges, boolean selected, boolean matchAllInObservation);

   void setGraphed(String[] vars, DataRange[] ranges, boolean graphed, boolean matchAllInObservation);

   SelectionIterator getSelections();

   Object getAdapter(Class adapter);

   boolean areSelectionsLocal();

   void setSelectionsLocal(boolean selectionsLocal);

   void setSelected(String[] strings, DataRange[] dataranges, boolean selections);

   /**
    * The widest graphed setter also takes boolean arrays alongside the names and ranges, plus two
    * further flags.
    */
   void setGraphed(String[] strings, DataRange[] dataranges, boolean[] graphed, boolean[] useFormat,
         boolean extendCurrentGraphedState, boolean setOrClearAll);

   boolean isGraphedLocal();

   void setGraphedLocal(boolean graphedLocal);
}
