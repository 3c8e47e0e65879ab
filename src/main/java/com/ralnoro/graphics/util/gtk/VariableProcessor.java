package com.ralnoro.graphics.util.gtk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Summarizes variables in place. Once setWhereExpression has been called, every variable added
 * reads processed rows, until removeAllVariables gives them their own rows back: rows for which
 * the where expression is false are dropped, the rest are grouped by the group variables (in the
 * order they were added) into one row per distinct combination of formatted values, in order of
 * first occurrence, and each other variable is reduced over each group by its statistic. Statistic
 * 0 and 12 keep the group's first value; any other code (the default is -1) sums the non-missing
 * numbers, and a string variable keeps its first value. Since the rows are replaced in the variable
 * itself, a variable handed to two processors reads the rows of the one that processed it last.
 */
public class VariableProcessor {

   private ArrayList<Variable> groupVariables = new ArrayList<Variable>();
   private ArrayList<Variable> variables = new ArrayList<Variable>();
   private ArrayList<Integer> statistics = new ArrayList<Integer>();

   private boolean processing = false;
   private String whereExpression;
   /** The rows of each group, once processing. */
   private ArrayList<ArrayList<Integer>> groups;

   public void addGroupVariable(Variable v) {
      if (isAdded(v)) {
         return;
      }
      groupVariables.add(v);
      if (processing) {
         process();
      }
   }

   /** Adds a variable with the default statistic, -1. */
   public void addVariable(Variable v) {
      addVariable(v, -1);
   }

   public void addVariable(Variable v, int statistic) {
      if (isAdded(v)) {
         return;
      }
      variables.add(v);
      statistics.add(statistic);
      if (processing) {
         v.setProcessedValues(null);
         v.setProcessedValues(reduce(v, statistic));
      }
   }

   private boolean isAdded(Variable v) {
      return groupVariables.contains(v) || variables.contains(v);
   }

   /** Gives every variable its own rows back and forgets them all. */
   public void removeAllVariables() {
      for (Variable v : groupVariables) {
         v.setProcessedValues(null);
      }
      for (Variable v : variables) {
         v.setProcessedValues(null);
      }
      groupVariables.clear();
      variables.clear();
      statistics.clear();
      processing = false;
      groups = null;
   }

   /**
    * Sets the where expression (null for none) and processes the variables. It takes variable
    * names, numbers and quoted strings, the comparisons = ^= &lt; &lt;= &gt; &gt;=, "is missing",
    * and, or, not and parentheses.
    */
   public void setWhereExpression(String expression) {
      whereExpression = expression;
      processing = true;
      process();
   }

   private void process() {
      ArrayList<Variable> all = new ArrayList<Variable>(groupVariables);
      all.addAll(variables);
      int n = 0;
      for (Variable v : all) {
         v.setProcessedValues(null);
         n = Math.max(n, v.getValueCount());
      }
      Condition where = null;
      if (whereExpression != null && whereExpression.trim().length() > 0) {
         where = new WhereParser(whereExpression, all).parse();
      }

      LinkedHashMap<List<String>, ArrayList<Integer>> byKey = new LinkedHashMap<List<String>, ArrayList<Integer>>();
      for (int row = 0; row < n; row++) {
         if (where != null && !where.test(row)) {
            continue;
         }
         ArrayList<String> key = new ArrayList<String>();
         for (Variable g : groupVariables) {
            key.add((String)Variable.getValue(g, row, true));
         }
         ArrayList<Integer> rows = byKey.get(key);
         if (rows == null) {
            rows = new ArrayList<Integer>();
            byKey.put(key, rows);
         }
         rows.add(row);
      }
      groups = new ArrayList<ArrayList<Integer>>(byKey.values());

      // Every result is found from the variables' own rows before any variable is switched.
      Object[][] results = new Object[all.size()][];
      for (int i = 0; i < groupVariables.size(); i++) {
         results[i] = reduce(groupVariables.get(i), 0);
      }
      for (int i = 0; i < variables.size(); i++) {
         results[groupVariables.size() + i] = reduce(variables.get(i), statistics.get(i));
      }
      for (int i = 0; i < all.size(); i++) {
         all.get(i).setProcessedValues(results[i]);
      }
   }

   /** One value per group: the first row's value, or the sum of the numbers. */
   private Object[] reduce(Variable v, int statistic) {
      Object[] result = new Object[groups.size()];
      for (int g = 0; g < result.length; g++) {
         ArrayList<Integer> rows = groups.get(g);
         Object first = v.getObject(rows.get(0));
         if (statistic == 0 || statistic == 12 || !(v instanceof NumericVariable)) {
            result[g] = first;
            continue;
         }
         double sum = Double.NaN;
         for (int row : rows) {
            Object value = v.getObject(row);
            if (!Variable.isMissing(value)) {
               sum = (Double.isNaN(sum) ? 0 : sum) + ((Double)value).doubleValue();
            }
         }
         result[g] = sum;
      }
      return result;
   }

   private interface Condition {
      boolean test(int row);
   }

   private interface Operand {
      Object get(int row);
   }

   /** A recursive-descent parser of where expressions over the processor's variables. */
   private static class WhereParser {

      private final String text;
      private final ArrayList<Variable> vars;
      private int pos = 0;

      WhereParser(String text, List<Variable> vars) {
         this.text = text;
         // Longest names first, so that a name holding another one as its start is matched whole.
         this.vars = new ArrayList<Variable>(vars);
         Collections.sort(this.vars, new Comparator<Variable>() {
            public int compare(Variable v1, Variable v2) {
               return v2.getName().length() - v1.getName().length();
            }
         });
      }

      Condition parse() {
         Condition c = parseOr();
         skipSpaces();
         if (pos < text.length()) {
            throw error();
         }
         return c;
      }

      private Condition parseOr() {
         Condition left = parseAnd();
         while (keyword("or")) {
            final Condition l = left, r = parseAnd();
            left = row -> l.test(row) || r.test(row);
         }
         return left;
      }

      private Condition parseAnd() {
         Condition left = parseNot();
         while (keyword("and")) {
            final Condition l = left, r = parseNot();
            left = row -> l.test(row) && r.test(row);
         }
         return left;
      }

      private Condition parseNot() {
         if (keyword("not")) {
            final Condition c = parseNot();
            return row -> !c.test(row);
         }
         skipSpaces();
         if (pos < text.length() && text.charAt(pos) == '(') {
            pos++;
            Condition c = parseOr();
            expect(")");
            return c;
         }
         final Operand left = parseOperand();
         if (keyword("is")) {
            if (!keyword("missing")) {
               throw error();
            }
            return row -> Variable.isMissing(left.get(row));
         }
         final String op = parseOperator();
         final Operand right = parseOperand();
         return row -> {
            int c = compare(left.get(row), right.get(row));
            switch (op) {
               case "=": return c == 0;
               case "^=": return c != 0;
               case "<": return c < 0;
               case "<=": return c <= 0;
               case ">": return c > 0;
               default: return c >= 0;
            }
         };
      }

      private String parseOperator() {
         skipSpaces();
         String[] ops = {"^=", "<=", ">=", "=", "<", ">"};
         for (String op : ops) {
            if (text.startsWith(op, pos)) {
               pos += op.length();
               return op;
            }
         }
         throw error();
      }

      private Operand parseOperand() {
         skipSpaces();
         if (pos >= text.length()) {
            throw error();
         }
         char ch = text.charAt(pos);
         if (ch == '\'' || ch == '"') {
            int end = text.indexOf(ch, pos + 1);
            if (end < 0) {
               throw error();
            }
            final String s = text.substring(pos + 1, end);
            pos = end + 1;
            return row -> s;
         }
         if (Character.isDigit(ch) || ch == '.' || ch == '-') {
            int start = pos++;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'
                  || Character.toLowerCase(text.charAt(pos)) == 'e')) {
               pos++;
            }
            final Double d = Double.valueOf(text.substring(start, pos));
            return row -> d;
         }
         for (final Variable v : vars) {
            String name = v.getName();
            int end = pos + name.length();
            if (name.length() > 0 && text.regionMatches(true, pos, name, 0, name.length())
                  && (end == text.length() || !isNamePart(text.charAt(end)))) {
               pos = end;
               return row -> v.getObject(row);
            }
         }
         throw error();
      }

      /** Takes the keyword when it comes next, as a whole word, in any case. */
      private boolean keyword(String word) {
         skipSpaces();
         int end = pos + word.length();
         if (text.regionMatches(true, pos, word, 0, word.length())
               && (end == text.length() || !isNamePart(text.charAt(end)))) {
            pos = end;
            return true;
         }
         return false;
      }

      private void expect(String s) {
         skipSpaces();
         if (!text.startsWith(s, pos)) {
            throw error();
         }
         pos += s.length();
      }

      private void skipSpaces() {
         while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
         }
      }

      private static boolean isNamePart(char ch) {
         return Character.isLetterOrDigit(ch) || ch == '_';
      }

      private IllegalArgumentException error() {
         return new IllegalArgumentException("Bad where expression at " + pos + ": " + text);
      }

      /**
       * Numbers compare by value, a missing number below any other; anything else compares as
       * text, a missing string as "".
       */
      private static int compare(Object a, Object b) {
         if (a instanceof Double && b instanceof Double) {
            double x = (Double)a, y = (Double)b;
            x = Double.isNaN(x) ? Double.NEGATIVE_INFINITY : x;
            y = Double.isNaN(y) ? Double.NEGATIVE_INFINITY : y;
            return Double.compare(x, y);
         }
         Formatter f = new Formatter();
         return f.format(a).compareTo(f.format(b));
      }
   }
}
