// Stand-in for the pie renderer: it lays the model's processed rows out as slices, less those the model hides, and fills them as arcs (no labels, 3D, skins or exploded slices).
package com.ralnoro.graphics.util.gtk.render.pie;

import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.AResetAction;
import com.ralnoro.graphics.util.gtk.Formatter;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericVariable;
import com.ralnoro.graphics.util.gtk.StringPipe;
import com.ralnoro.graphics.util.gtk.StringToColorMap;
import com.ralnoro.graphics.util.gtk.ValueMap;
import com.ralnoro.graphics.util.gtk.Variable;
import com.ralnoro.graphics.util.gtk.gl.GTKLogEventListener;
import com.ralnoro.graphics.util.gtk.gl.GTKPie;
import com.ralnoro.graphics.util.gtk.gl.NetworkRoot;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

public class GTKPieChartRenderer {

   private GTKPieChartRendererModel model;
   private JComponent component;
   private Channel channel;
   private NetworkRoot networkRoot;
   private GTKPie[] pies = new GTKPie[0];
   private ArrayList<GTKLogEventListener> logEventListeners = new ArrayList<GTKLogEventListener>();

   public GTKPieChartRenderer(GTKPieChartRendererModel model, JComponent component) {
      this.model = model;
      this.component = component;
      channel = new Channel(component);
      networkRoot = new NetworkRoot(channel) {
         public Vector computeSelectableShapes() {
            return new Vector<Arc2D>(layoutSlices());
         }
      };
   }

   public GTKPieChartRendererModel getModel() {
      return model;
   }

   public Channel getChannel() {
      return channel;
   }

   public NetworkRoot getNetworkRoot() {
      return networkRoot;
   }

   public GTKPie[] getPieComponents() {
      return pies;
   }

   /**
    * Builds one pie per subgroup value, in order of first occurrence (one pie without a
    * subgroup). Each processed row of the category gives a slice sized by the first response, in
    * the order of the category's unique values (its source's, for a wrapper); a row with a missing
    * response gives none. Slices under the Other threshold are merged into one Other slice, last.
    * The Other slice, when the model hides it, and the slices of the model's invisible categories
    * are left out.
    */
   public void construct() {
      Variable category = model.getCategoryVariable();
      NumericVariable[] responses = model.getResponseVariableArray();
      if (category == null || responses == null || responses.length == 0) {
         pies = new GTKPie[0];
         return;
      }
      NumericVariable response = responses[0];
      Variable subgroup = model.getSubgroupVariable();
      AInitAction ia = new AInitAction(channel);
      category.formattedValue.init(ia);
      response.value.init(ia);

      // The unique values of a wrapper's source, where the chart sets the sort.
      Variable sorted = (category.getConnection() != null) ? category.getConnection() : category;
      sorted.formattedUniqueValue.init(ia);
      HashMap<String, Integer> order = new HashMap<String, Integer>();
      for (int u = 0; u < sorted.getUniqueValueCount(); u++) {
         order.put(label(sorted.formattedUniqueValue, u), u);
      }
      if (subgroup != null) {
         subgroup.formattedValue.init(ia);
      }
      LinkedHashMap<String, ArrayList<Integer>> groups = new LinkedHashMap<String, ArrayList<Integer>>();
      for (int row = 0; row < category.getValueCount(); row++) {
         String key = (subgroup != null) ? label(subgroup.formattedValue, row) : "";
         if (!groups.containsKey(key)) {
            groups.put(key, new ArrayList<Integer>());
         }
         groups.get(key).add(row);
      }

      StringPipe subgroupPipe = (subgroup != null) ? subgroup.formattedValue : new NoSubgroup();
      pies = new GTKPie[groups.size()];
      int p = 0;
      for (ArrayList<Integer> rows : groups.values()) {
         final HashMap<Integer, Integer> rank = new HashMap<Integer, Integer>();
         for (int row : rows) {
            Integer u = order.get(label(category.formattedValue, row));
            rank.put(row, (u == null) ? Integer.MAX_VALUE : u);
         }
         rows.sort((a, b) -> Integer.compare(rank.get(a), rank.get(b)));
         pies[p] = new GTKPie(category.formattedValue, response.value, subgroupPipe);
         addSlices(pies[p], rows, category, response);
         p++;
      }
   }

   private void addSlices(GTKPie pie, ArrayList<Integer> rows, Variable category, NumericVariable response) {
      ArrayList<Integer> kept = new ArrayList<Integer>();
      ArrayList<Double> values = new ArrayList<Double>();
      double total = 0;
      for (int row : rows) {
         try {
            double v = response.value.getValue(row);
            kept.add(row);
            values.add(v);
            total += v;
         } catch (MissingValueException e) {
         }
      }

      // Marks the slices that go into Other: under the percentage of the pie's total, or past
      // the maximum count when the slices are ranked by size.
      boolean[] toOther = new boolean[kept.size()];
      GTKPieChartRendererModel.GenericMeasure gm = model.getOtherThreshold();
      if (gm != null && gm.getMagnitude() > 0) {
         if ("MaxSlices".equals(gm.getUnitName())) {
            ArrayList<Integer> bySize = new ArrayList<Integer>();
            for (int i = 0; i < kept.size(); i++) {
               bySize.add(i);
            }
            bySize.sort((a, b) -> Double.compare(values.get(b), values.get(a)));
            for (int r = (int)gm.getMagnitude(); r < bySize.size(); r++) {
               toOther[bySize.get(r)] = true;
            }
         } else {
            for (int i = 0; i < kept.size(); i++) {
               toOther[i] = 100 * values.get(i) / total < gm.getMagnitude();
            }
         }
      }

      StringToColorMap colorMap = model.getColorMap();
      boolean fill = model.isFillEnabled();
      double otherTotal = 0;
      boolean hasOther = false;
      String[] hidden = model.getInvisibleCategories();
      List<String> invisible = (hidden == null) ? new ArrayList<String>() : Arrays.asList(hidden);
      for (int i = 0; i < kept.size(); i++) {
         if (toOther[i]) {
            otherTotal += values.get(i);
            hasOther = true;
            continue;
         }
         String cat = label(category.formattedValue, kept.get(i));
         if (invisible.contains(cat)) continue;
         pie.addSlice(new GTKPie.Slice(cat, values.get(i), (fill && colorMap != null) ? colorMap.getValue(cat) : null,
               false, kept.get(i)));
      }
      if (hasOther && model.isOtherSliceVisible()) {
         pie.addSlice(new GTKPie.Slice(model.getOtherSliceLabel(), otherTotal, fill ? model.getOtherColor() : null, true, -1));
      }
   }

   /**
    * The formatted value at a row, or the label of its missing value.
    */
   private static String label(StringPipe pipe, int row) {
      try {
         return pipe.getValue(row);
      } catch (MissingValueException e) {
         return ValueMap.getDefaultMissingValueLabel(e.getMissingValue());
      }
   }

   /**
    * The arc of every slice, pie after pie, slice after slice. The pies sit side by side across
    * the component, each a circle in its cell; slices start at the model's start angle and run
    * counterclockwise, or clockwise in reverse direction.
    */
   private List<Arc2D> layoutSlices() {
      ArrayList<Arc2D> arcs = new ArrayList<Arc2D>();
      if (pies.length == 0) {
         return arcs;
      }
      double cellWidth = (double)component.getWidth() / pies.length;
      double diameter = Math.min(cellWidth, component.getHeight());
      double sign = model.isReverseDirection() ? -1 : 1;
      for (int p = 0; p < pies.length; p++) {
         double total = 0;
         for (GTKPie.Slice s : pies[p].getSlices()) {
            total += s.value;
         }
         double x = p * cellWidth + (cellWidth - diameter) / 2;
         double y = (component.getHeight() - diameter) / 2;
         double angle = model.getStartAngle();
         for (GTKPie.Slice s : pies[p].getSlices()) {
            double extent = sign * 360 * s.value / total;
            arcs.add(new Arc2D.Double(x, y, diameter, diameter, angle, extent, Arc2D.PIE));
            angle += extent;
         }
      }
      return arcs;
   }

   /**
    * Fills each slice that has a colour.
    */
   public void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D)g;
      List<Arc2D> arcs = layoutSlices();
      int i = 0;
      for (GTKPie pie : pies) {
         for (GTKPie.Slice s : pie.getSlices()) {
            Arc2D arc = arcs.get(i++);
            if (s.color != null) {
               g2.setColor(s.color);
               g2.fill(arc);
            }
         }
      }
   }

   public void addLogEventListener(GTKLogEventListener listener) {
      logEventListeners.add(listener);
   }

   public void removeLogEventListener(GTKLogEventListener listener) {
      logEventListeners.remove(listener);
   }

   public void removeAllLogEventListener() {
      logEventListeners.clear();
   }

   /**
    * The subgroup pipe of a pie without subgroups: every row is missing.
    */
   private static class NoSubgroup implements StringPipe {

      public String getValue(int row) throws MissingValueException {
         throw new MissingValueException(null);
      }

      public Formatter getFormatter() {
         return new Formatter();
      }

      public void init(AInitAction initAction) {
      }

      public void reset(AResetAction resetAction) {
      }
   }
}
