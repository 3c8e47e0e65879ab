package com.ralnoro.graphics.util.gtk;

/**
 * A NumericPipe that evaluates an arithmetic expression, row by row, over its two inputs. The
 * expression may hold inA, inB, numbers, + - * / and parentheses, with the usual precedence:
 * "inA-inB/2" is inA minus half of inB. A missing value in either input makes the row missing.
 */
public class Calculator implements NumericPipe {

   public NumericPort inA = new NumericPort();
   public NumericPort inB = new NumericPort();

   private String expression;
   private int pos;
   private Node root;

   public Calculator(String expression) {
      this.expression = expression;
      root = parseSum();
      skipBlanks();
      if (pos < expression.length()) {
         throw new IllegalArgumentException("Cannot read '" + expression + "' at " + pos);
      }
   }

   public double getValue(int row) throws MissingValueException {
      return root.evaluate(row);
   }

   public Formatter getFormatter() {
      return new Formatter();
   }

   public void init(AInitAction initAction) {
      inA.init(initAction);
      inB.init(initAction);
   }

   public void reset(AResetAction resetAction) {
      inA.reset(resetAction);
      inB.reset(resetAction);
   }

   /**
    * sum := product (('+' | '-') product)*
    */
   private Node parseSum() {
      Node node = parseProduct();
      while (peek() == '+' || peek() == '-') {
         node = new Node(expression.charAt(pos++), node, parseProduct());
      }
      return node;
   }

   /**
    * product := term (('*' | '/') term)*
    */
   private Node parseProduct() {
      Node node = parseTerm();
      while (peek() == '*' || peek() == '/') {
         node = new Node(expression.charAt(pos++), node, parseTerm());
      }
      return node;
   }

   /**
    * term := 'inA' | 'inB' | number | '(' sum ')'
    */
   private Node parseTerm() {
      char c = peek();
      if (c == '(') {
         pos++;
         Node node = parseSum();
         if (peek() != ')') {
            throw new IllegalArgumentException("Missing ')' in '" + expression + "'");
         }
         pos++;
         return node;
      }
      if (expression.startsWith("inA", pos) || expression.startsWith("inB", pos)) {
         Node node = new Node(expression.charAt(pos + 2) == 'A' ? inA : inB);
         pos += 3;
         return node;
      }
      int start = pos;
      while (pos < expression.length()
            && (Character.isDigit(expression.charAt(pos)) || expression.charAt(pos) == '.')) {
         pos++;
      }
      if (start == pos) {
         throw new IllegalArgumentException("Cannot read '" + expression + "' at " + pos);
      }
      return new Node(Double.parseDouble(expression.substring(start, pos)));
   }

   /**
    * Skips blanks and returns the next character, or 0 at the end.
    */
   private char peek() {
      skipBlanks();
      return pos < expression.length() ? expression.charAt(pos) : 0;
   }

   private void skipBlanks() {
      while (pos < expression.length() && Character.isWhitespace(expression.charAt(pos))) {
         pos++;
      }
   }

   /**
    * A node of the parsed expression: an operator over two nodes, an input or a number.
    */
   private static class Node {
      private char op;
      private Node left, right;
      private NumericPort input;
      private double number;

      Node(char op, Node left, Node right) {
         this.op = op;
         this.left = left;
         this.right = right;
      }

      Node(NumericPort input) {
         this.input = input;
      }

      Node(double number) {
         this.number = number;
      }

      double evaluate(int row) throws MissingValueException {
         if (input != null) {
            return input.getValue(row);
         }
         switch (op) {
            case '+':
               return left.evaluate(row) + right.evaluate(row);
            case '-':
               return left.evaluate(row) - right.evaluate(row);
            case '*':
               return left.evaluate(row) * right.evaluate(row);
            case '/':
               return left.evaluate(row) / right.evaluate(row);
            default:
               return number;
         }
      }
   }
}
