/*
 * Builds pies of SALES by REGION over seven rows and checks slice values, legend labels and legend
 * colours. It also covers where clauses, missing categories, row counts without an analysis
 * variable, data tips and URLs, one pie per group, painting and OLAP legends. The pie helper
 * styles every pie. Colour then comes, as the assertions show, from the style by category
 * position, from a colour list indexed by a variable, from fill attributes or from a category
 * attribute map. Slice values are read back from the renderer's pie components.
 */
package com.ralnoro.graphics.common.pie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.styles.DataStyleElement;
import com.ralnoro.graphics.styles.Style;
import com.ralnoro.graphics.util.attrmap.DiscreteAttributeMap;
import com.ralnoro.graphics.util.gtk.GTKPieSelectDetail;
import com.ralnoro.graphics.util.gtk.NumericVectorVariable;
import com.ralnoro.graphics.util.gtk.OLAPLevelVariable;
import com.ralnoro.graphics.util.gtk.StringVectorVariable;
import com.ralnoro.graphics.util.gtk.Variable;
import com.ralnoro.graphics.util.gtk.gl.GTKPie;
import com.ralnoro.graphics.util.legend.LegendItem;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class PieTest {

   private static final Color RED = Color.red, GREEN = Color.green, BLUE = Color.blue, GRAY = Color.gray;
   /**
    * A plain panel gives each pie a component to size and paint against.
    */
   private final JPanel panel = new JPanel();
   private final StringVectorVariable region = strings("REGION", "A", "B", "A", "C", "B", "D", "C");
   /**
    * Summed per region, the sales are A 30, B 65, C 60 and D 2.
    */
   private final NumericVectorVariable sales = numbers("SALES", 10, 40, 20, 30, 25, 2, 30);

   private static StringVectorVariable strings(String name, String... values) {
      StringVectorVariable v = new StringVectorVariable();
      v.connectFrom(values);
      // The name becomes the label in data tips, as in REGION=B.
      v.setName(name);
      return v;
   }

   private static NumericVectorVariable numbers(String name, double... values) {
      NumericVectorVariable v = new NumericVectorVariable();
      v.connectFrom(values);
      v.setName(name);
      return v;
   }

   /** A pie styled red, green, blue, yellow, with pink for a missing category. */
   private Pie pie(Pie pie, String... categories) {
      pie.setStyle(new Style(new DataStyleElement(RED, null), new DataStyleElement(GREEN, null),
            new DataStyleElement(BLUE, null), new DataStyleElement(Color.yellow, null)));
      // The missing element's second colour, pink, is the one the missing category shows later.
      pie.setMissingStyleElement(new DataStyleElement(null, Color.pink));
      pie.setCategoriesArr(new ArrayList<String>(List.of(categories)));
      return pie;
   }

   private Pie pie() {
      return pie(new Pie(panel, region, sales), "A", "B", "C", "D");
   }

   private static String labels(LegendItem[] items) {
      List<String> l = new ArrayList<String>();
      for (LegendItem item : items) {
         l.add(item.getLabel());
      }
      return String.join(",", l);
   }

   private static List<Color> colours(LegendItem[] items) {
      List<Color> l = new ArrayList<Color>();
      for (LegendItem item : items) {
         l.add(item.getFillAttrs().getColor());
      }
      return l;
   }

   private static List<Double> values(Pie pie, int p) {
      List<Double> l = new ArrayList<Double>();
      // Slice values of pie p, in renderer order.
      for (GTKPie.Slice s : pie.getRenderer().getPieComponents()[p].getSlices()) {
         l.add(s.value);
      }
      return l;
   }

   @Test
   void slicesSumPerCategoryWithOtherLastAndColoursByRule() {
      Pie pie = pie();
      LegendItem[] items = pie.getLegendItems(0);
      assertEquals("A,B,C,Other", labels(items));
      // D's 2 comes last, labelled Other and coloured gray rather than with its style colour.
      assertEquals(List.of(30.0, 65.0, 60.0, 2.0), values(pie, 0));
      assertEquals(List.of(RED, GREEN, BLUE, GRAY), colours(items));

      // colorIndex is 1-based, read at the category's position, wrapping past the list's end.
      pie.setColorList(List.of(Color.cyan, Color.magenta));
      pie.setColorIndex(numbers("CI", 2, 1, 3, 1, 1, 1, 1));
      // A, at position 0, reads 2 and gets magenta; B reads 1 and gets cyan; C reads 3, which
      // wraps past the two-colour list to cyan.
      assertEquals(List.of(Color.magenta, Color.cyan, Color.cyan, GRAY), colours(pie.getLegendItems(0)));

      pie.setFillAttrs(new FillAttrs(Color.orange));
      // Fill attributes override every category colour except the gray of Other.
      assertEquals(List.of(Color.orange, Color.orange, Color.orange, GRAY), colours(pie.getLegendItems(0)));

      // The map's colour keeps the alpha the data transparency gave.
      pie = pie();
      DiscreteAttributeMap map = new DiscreteAttributeMap();
      map.put("B", new FillAttrs(Color.black), null, null, null);
      pie.setCategoryAttributeMap(map);
      pie.setDataTransparency(0.5);
      // B takes black from the map, and every colour, gray included, ends with alpha 127 from a
      // transparency of 0.5.
      assertEquals(List.of(new Color(255, 0, 0, 127), new Color(0, 0, 0, 127), new Color(0, 0, 255, 127),
            new Color(128, 128, 128, 127)), colours(pie.getLegendItems(0)));
   }

   @Test
   void whereClauseMissingCategoriesAndCounts() {
      Pie pie = pie();
      pie.setWhereClause("SALES > 15");
      pie.build();
      // Only rows over 15 remain: B 40 + 25, A 20 and C 30 + 30, while D's 2 drops out. Slices
      // follow first appearance among the kept rows, so B comes first.
      assertEquals(List.of(65.0, 20.0, 60.0), values(pie, 0));

      StringVectorVariable withMissing = strings("REGION", "A", "B", "A", "", "B", "D", "C");
      pie = pie(new Pie(panel, withMissing, sales), "A", "B", "", "D", "C");
      // The empty category stays out of the legend until missing categories are included.
      assertEquals("A,B,C,Other", labels(pie.getLegendItems(0)));
      pie.setIncludeMissingCategory(true);
      LegendItem[] items = pie.getLegendItems(0);
      assertEquals("A,B,,C,Other", labels(items));
      // The missing category is pink, and C, fifth in the category list, takes yellow, the fourth
      // style colour.
      assertEquals(List.of(RED, GREEN, Color.pink, Color.yellow, GRAY), colours(items));

      pie = pie(new Pie(panel, strings("REGION", "A", "B", "A", "C", "B", "D", "C")), "A", "B", "C", "D");
      pie.build();
      // Without an analysis variable each slice counts rows: two each for A, B and C, and one for
      // D.
      assertEquals(List.of(2.0, 2.0, 2.0, 1.0), values(pie, 0));
   }

   @Test
   void dataTipAndUrlOfPickedSlice() {
      Pie pie = pie();
      StringVectorVariable url = strings("URL", "a", "b", "a2", "c", "b2", "d", "c2");
      pie.setURLVariable(url);
      pie.build();
      GTKPie p = pie.getRenderer().getPieComponents()[0];
      // Slice 1 of the first pie is region B.
      GTKPieSelectDetail b = new GTKPieSelectDetail(p, 1, GTKPieSelectDetail.DETAIL_TYPE_SLICE);
      // The tip joins NAME=value lines, with 65 as B's summed sales; the URL b comes from B's
      // first row.
      assertEquals("REGION=B\nSALES=65", pie.getFormattedDataTip(b));
      assertEquals("b", pie.getURL(b));

      pie.setToolTipVars(region, url);
      pie.build();
      // Setting tip variables replaces SALES with URL in the tip.
      assertEquals("REGION=B\nURL=b", pie.getFormattedDataTip(b));
      assertThrows(RuntimeException.class, () -> pie.getFormattedDataTip(null));
      // A null detail, or a detail of type 1, makes the tip call throw.
      assertThrows(RuntimeException.class, () -> pie.getFormattedDataTip(new GTKPieSelectDetail(p, 1, 1)));
   }

   @Test
   void groupVariableGivesOnePiePerValue() {
      Pie pie = pie();
      // Rows 0 to 3 are year 1 and rows 4 to 6 are year 2.
      pie.setGroupVariable(strings("YEAR", "1", "1", "1", "1", "2", "2", "2"));
      LegendItem[] items = pie.getLegendItems(0);
      assertEquals(2, pie.getRenderer().getPieComponents().length);
      assertEquals(List.of(30.0, 40.0, 30.0), values(pie, 0));
      // Year 1 sums to A 10 + 20, B 40 and C 30; year 2 has B 25, C 30 and D 2.
      assertEquals(List.of(25.0, 30.0, 2.0), values(pie, 1));
      // The legend covers the categories of both pies.
      assertEquals("A,B,C,Other", labels(items));
   }

   @Test
   void paintLeavesSliceColours() {
      Pie pie = pie();
      pie.build();
      panel.setSize(60, 60);
      BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
      pie.paintComponent(img.createGraphics());
      Set<Integer> seen = new HashSet<Integer>();
      for (int x = 0; x < 60; x++) {
         for (int y = 0; y < 60; y++) {
            // The alpha byte is masked off so plain RGB values are compared.
            seen.add(img.getRGB(x, y) & 0xffffff);
         }
      }
      assertTrue(seen.containsAll(List.of(0xff0000, 0x00ff00, 0x0000ff)), seen.toString());
      // There are four selectable shapes, one per slice.
      assertEquals(4, pie.computeSelectableShapes().size());
   }

   @Test
   void olapLegendMergesMembersOfOneParent() {
      OLAPLevelVariable olap = new OLAPLevelVariable();
      // Members A,x and A,y share the parent A, and A,x appears twice.
      olap.connectFrom(new String[] {"A,x", "A,y", "B,x", "A,x"});
      olap.setName("LEVEL");
      Variable v = olap;
      Pie pie = pie(new Pie(panel, v, numbers("N", 1, 1, 1, 1)), "A,x", "A,y", "B,x");
      LegendItem[] items = pie.getLegendItems(0);
      // Legend items are merged by parent: A's two members give one red item, and B's single
      // member a green one.
      assertEquals("A,B", labels(items));
      assertEquals(List.of(RED, GREEN), colours(items));
      // A parent of its own colour is not merged with its expanded members.
      olap = new OLAPLevelVariable();
      olap.connectFrom(new String[] {"A", "A,x", "A,y"});
      olap.setName("LEVEL");
      v = olap;
      items = pie(new Pie(panel, v, numbers("N", 1, 1, 1)), "A", "A,x", "A,y").getLegendItems(0);
      // The result is two legend items, both labelled A.
      assertEquals("A,A", labels(items));
      assertEquals(List.of(RED, GREEN), colours(items));
   }
}
