/*
 * Serves an in-memory table as a DataFilterReadInterface through a dynamic proxy whose calls all
 * reach invoke, which answers from the public fields by method name. Tests edit names, rows,
 * selected and subset directly and then call fire, which builds one event with the proxy as source
 * and passes it to each listener registered through the proxy.
 */
package com.ralnoro.graphics.data;

import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A small in-memory table served as a base data filter through a proxy: rows of values, a
 * selection, an optional subset of source rows, and listeners told over a snapshot.
 */
public class TableFilter implements InvocationHandler {

   public final List<String> names;
   public final Object[][] rows;
   public final boolean[] selected;
   public int[] subset;
   public final List<Object> listeners = new ArrayList<>();
   public final DataFilterReadInterface filter = (DataFilterReadInterface)Proxy.newProxyInstance(
         getClass().getClassLoader(), new Class[] {DataFilterReadInterface.class}, this);

   public TableFilter(String names, Object[]... rows) {
      this.names = Arrays.asList(names.split(","));
      this.rows = rows;
      selected = new boolean[rows.length];
   }

   public void fire(int type, Object oldValue, boolean isAdjusting) {
      DvrDataFilterEvent evt = new DvrDataFilterEvent(filter, type, oldValue, null, isAdjusting);
      // Looping over a copy lets a listener add or remove listeners during the call without a
      // ConcurrentModificationException.
      for (Object l : listeners.toArray()) {
         ((DataFilterListenerInterface)l).dataFilterChanged(evt);
      }
   }

   public Object invoke(Object proxy, Method m, Object[] a) {
      switch (m.getName()) {
      case "hashCode":
         // Identity hashCode and equals let the proxy sit in lists and maps; without these cases
         // both calls would reach the throw below.
         return System.identityHashCode(proxy);
      case "equals":
         return proxy == a[0];
      case "getSource":
         return this;
      case "getNumberVariables":
         return names.size();
      case "verifyVariable":
         return names.contains(a[0]);
      case "getVariableIndex":
         return names.indexOf(a[0]);
      case "getNumberObservations":
         // With a subset set, the table reports the subset's size, so TableFilter("g,x") with no
         // rows still serves as a four-row subset filter.
         return subset != null ? subset.length : rows.length;
      case "isSelected":
         // Row indexes arrive boxed as Long and variable indexes as Integer: getValue(0, 4L) reads
         // rows[4][0].
         return selected[(int)(long)(Long)a[0]];
      case "getValue":
         return rows[(int)(long)(Long)a[1]][(Integer)a[0]];
      case "getSubsetList":
         return subset;
      case "isIndexInCurrentSubset":
         return subset != null && Arrays.stream(subset).anyMatch(r -> r == (Integer)a[0]);
      case "addDataFilterListener":
         return listeners.add(a[0]);
      case "removeDataFilterListener":
         listeners.remove(a[0]);
         return true;
      default:
         // Any other call, toString included, fails, so a test sees at once when the code under
         // test needs more of the interface.
         throw new UnsupportedOperationException(m.getName());
      }
   }
}
