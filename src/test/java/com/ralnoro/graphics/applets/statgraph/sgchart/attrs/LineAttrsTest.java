package com.ralnoro.graphics.applets.statgraph.sgchart.attrs;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LineAttrsTest {

   /** The pattern code sets the stipple that public fields and getters both give; unknown is solid. */
   @Test
   void linePatternSetsStipple() {
      LineAttrs la = new LineAttrs();
      assertEquals(0xFFFF, la.stipplePattern);
      la.setLinePattern(3);
      assertEquals(0x0F0F, la.getStipplePattern());
      assertEquals(la.getStipplePattern(), la.stipplePattern);
      assertEquals(2, la.getStippleFactor());
      assertEquals(la.getStippleFactor(), la.stippleFactor);
      la.setLinePattern(99);
      assertEquals(0xFFFF, la.stipplePattern);
      assertEquals(1, la.stippleFactor);
      la.setWidth(4);
      assertEquals(4, la.width);
   }
}
