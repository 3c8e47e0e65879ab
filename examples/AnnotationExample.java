/*
 * Draws six kinds of annotation onto one 600 by 400 image through a shared
 * DefaultAnnotationContainer and saves it as annotations.png, then builds a pie from two four-row
 * columns and saves its picture as pie.png. Each annotation takes the container first, then its
 * geometry and look through setters, and is painted straight onto the same Graphics2D. Later
 * annotations therefore cover earlier ones where they overlap. The pie has to be built before
 * paintComponent draws it.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import com.ralnoro.graphics.anno.DefaultAnnotationContainer;
import com.ralnoro.graphics.anno.LineAnno;
import com.ralnoro.graphics.anno.MarkerAnno;
import com.ralnoro.graphics.anno.OvalAnno;
import com.ralnoro.graphics.anno.PointAndSpace;
import com.ralnoro.graphics.anno.PolygonAnno;
import com.ralnoro.graphics.anno.PolylineAnno;
import com.ralnoro.graphics.anno.RectangleAnno;
import com.ralnoro.graphics.anno.TextAnno;
import com.ralnoro.graphics.common.pie.Pie;
import com.ralnoro.graphics.styles.DataStyleElement;
import com.ralnoro.graphics.styles.Style;
import com.ralnoro.graphics.util.gtk.NumericVectorVariable;
import com.ralnoro.graphics.util.gtk.StringVectorVariable;

/**
 * Paints a few annotations into annotations.png (positions in percent of the graph, space 1), and a
 * pie of sales by region into pie.png.
 */
public class AnnotationExample {
   public static void main(String[] args) throws Exception {
      // TYPE_INT_RGB has no alpha and starts out all black, so the next lines paint the white
      // background before any annotation is drawn.
      BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, 600, 400);

      // The graph and, inside it, the data area
      JPanel graph = new JPanel(null);
      // The panels are never shown, so their sizes are set by hand; with the graph's null layout
      // the data area keeps the bounds set below, spanning x 50 to 580 and y 20 to 370 in graph
      // pixels.
      graph.setSize(600, 400);
      JPanel data = new JPanel();
      data.setBounds(50, 20, 530, 350);
      graph.add(data);
      // One container, built from the data area and the graph, is shared by every annotation
      // below; each gets it through setContainer before paint.
      DefaultAnnotationContainer container = new DefaultAnnotationContainer(data, graph);
      Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 14);

      LineAnno line = new LineAnno();
      line.setContainer(container);
      line.setX1(5.0);
      line.setY1(90.0);
      line.setX2(40.0);
      line.setY2(60.0);
      line.setLineColor(Color.blue);
      line.setLineStroke(new BasicStroke(2));
      line.setArrowHeads(true);
      line.setArrowShape(2);
      line.setLabel("arrow");
      line.setFont(font);
      line.setTextColor(Color.black);
      line.setTextAnchor(3);
      line.paint(g);

      RectangleAnno rect = new RectangleAnno();
      rect.setContainer(container);
      rect.setX(65.0);
      rect.setY(75.0);
      rect.setWidth(25);
      rect.setHeight(20);
      // The angle is in radians, so 20 degrees becomes about 0.349.
      rect.setRotationAngle(Math.toRadians(20));
      rect.setBackground(true);
      rect.setBackgroundColor(new Color(255, 200, 120));
      rect.setBorder(true);
      rect.setBorderColor(Color.red);
      rect.setBorderStroke(new BasicStroke(3));
      rect.setLabel("rectangle");
      rect.setFont(font);
      rect.setTextColor(Color.black);
      rect.paint(g);

      OvalAnno oval = new OvalAnno();
      oval.setContainer(container);
      oval.setX(15.0);
      oval.setY(30.0);
      oval.setWidth(20);
      oval.setHeight(20);
      oval.setBackground(true);
      oval.setBackgroundColor(new Color(150, 220, 150));
      oval.setBorder(true);
      oval.setBorderColor(Color.darkGray);
      oval.paint(g);

      MarkerAnno marker = new MarkerAnno();
      marker.setContainer(container);
      marker.setX(40.0);
      marker.setY(35.0);
      marker.setSymbol(8);
      marker.setSize(16);
      marker.setColor(Color.magenta);
      marker.setLabel("marker");
      marker.setFont(font);
      marker.setTextColor(Color.black);
      marker.paint(g);

      TextAnno text = new TextAnno();
      text.setContainer(container);
      // With no index range given, both attributes cover the whole string.
      AttributedString s = new AttributedString("A text box that wraps over lines");
      s.addAttribute(TextAttribute.FONT, font);
      s.addAttribute(TextAttribute.FOREGROUND, Color.black);
      text.setText(s);
      text.setX(80.0);
      text.setY(35.0);
      text.setWidth(25);
      text.setMargins(new Insets(4, 4, 4, 4));
      text.setBackground(true);
      text.setBackgroundColor(new Color(255, 255, 180));
      text.setBorder(true);
      text.setBorderColor(Color.black);
      text.paint(g);

      ArrayList<PointAndSpace> corners = new ArrayList<PointAndSpace>();
      // Every point uses space code 1 on both axes, which Constants.getSpace passes through
      // unchanged, together with the primary axes.
      corners.add(new PointAndSpace(55.0, 10.0, 1, 1, true, true));
      corners.add(new PointAndSpace(65.0, 25.0, 1, 1, true, true));
      corners.add(new PointAndSpace(75.0, 10.0, 1, 1, true, true));
      PolygonAnno polygon = new PolygonAnno();
      polygon.setContainer(container);
      polygon.setPointSet(corners);
      polygon.setBackground(true);
      polygon.setBackgroundColor(new Color(120, 170, 255));
      polygon.setBorder(true);
      polygon.setBorderColor(Color.blue);
      polygon.paint(g);

      ArrayList<PointAndSpace> path = new ArrayList<PointAndSpace>();
      path.add(new PointAndSpace(5.0, 5.0, 1, 1, true, true));
      path.add(new PointAndSpace(20.0, 15.0, 1, 1, true, true));
      path.add(new PointAndSpace(35.0, 5.0, 1, 1, true, true));
      path.add(new PointAndSpace(50.0, 15.0, 1, 1, true, true));
      PolylineAnno polyline = new PolylineAnno();
      polyline.setContainer(container);
      polyline.setPointSet(path);
      polyline.setLineColor(new Color(0, 140, 0));
      polyline.setLineStroke(new BasicStroke(3));
      polyline.paint(g);

      // The graphics context is released before writing, and the image keeps what was drawn.
      g.dispose();
      ImageIO.write(image, "png", new File("annotations.png"));
      System.out.println("wrote annotations.png");

      StringVectorVariable region = new StringVectorVariable();
      // East appears twice among the four rows, so the three categories set below cover all rows.
      region.connectFrom(new String[] {"East", "West", "East", "North"});
      region.setName("REGION");
      NumericVectorVariable sales = new NumericVectorVariable();
      sales.connectFrom(new double[] {10, 20, 15, 30});
      sales.setName("SALES");
      JPanel canvas = new JPanel();
      canvas.setSize(200, 200);
      Pie pie = new Pie(canvas, region, sales);
      // There is one style element per category, each with a fill colour and a null default
      // colour.
      pie.setStyle(new Style(new DataStyleElement(Color.red, null), new DataStyleElement(Color.green, null),
            new DataStyleElement(Color.blue, null)));
      // List.of gives an unmodifiable list, so it is copied into an ArrayList.
      pie.setCategoriesArr(new ArrayList<String>(List.of("East", "West", "North")));
      pie.build();
      // TYPE_INT_ARGB starts fully transparent, so anything the pie leaves unpainted stays
      // transparent in pie.png.
      BufferedImage pieImage = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
      Graphics2D pg = pieImage.createGraphics();
      // paintComponent is called directly with the image's graphics, so the 200 by 200 canvas is
      // drawn without ever being shown.
      pie.paintComponent(pg);
      pg.dispose();
      ImageIO.write(pieImage, "png", new File("pie.png"));
      System.out.println("wrote pie.png");
   }
}
