/* Java lexer: turns Java source into JavaTokens for colouring. */
package com.belridex.ide.util.syntax.java;

import com.belridex.ide.util.syntax.SyntaxToken;

%%

%public
%class JavaLexer
%extends AbstractJavaLexer
%function getNextToken
%type SyntaxToken
%unicode
%line
%char
%column

%{
    /**
     * Creates a lexer without input; reset(Reader) gives it one.
     */
    public JavaLexer() { this((java.io.Reader) null); }

    public int getLineIndex() { return yyline; }

    public int getCharIndex() { return (int) yychar; }

    public int getColumnIndex() { return yycolumn; }

    public char[] getBuffer() { return yytext().toCharArray(); }
%}

Digits     = [0-9] ([0-9_]* [0-9])?
HexDigits  = [0-9a-fA-F] ([0-9a-fA-F_]* [0-9a-fA-F])?
Exponent   = [eE] [+-]? {Digits}
IntLiteral = (0 | [1-9] ([0-9_]* [0-9])? | 0 [0-7_]* [0-7] | 0 [xX] {HexDigits}
             | 0 [bB] [01] ([01_]* [01])?) [lL]?
FloatLiteral = ({Digits} "." {Digits}? {Exponent}? | "." {Digits} {Exponent}?
             | {Digits} {Exponent}) [fFdD]? | {Digits} [fFdD]
Escape     = \\ [^\r\n]

%%

[ \t\f\r\n]+            { return token(WHITESPACE); }
"/*" ~"*/"              { return token(COMMENT); }
"//" [^\r\n]*           { return token(COMMENT); }

"abstract" | "assert" | "boolean" | "break" | "byte" | "case" | "catch" | "char" | "class"
  | "const" | "continue" | "default" | "do" | "double" | "else" | "enum" | "extends"
  | "final" | "finally" | "float" | "for" | "goto" | "if" | "implements" | "import"
  | "instanceof" | "int" | "interface" | "long" | "native" | "new" | "package" | "private"
  | "protected" | "public" | "return" | "short" | "static" | "strictfp" | "super"
  | "switch" | "synchronized" | "this" | "throw" | "throws" | "transient" | "try"
  | "void" | "volatile" | "while"
                        { return token(KEYWORD); }
"true" | "false"        { return token(BOOLEAN); }
"null"                  { return token(NULL); }

[:jletter:] [:jletterdigit:]*   { return token(IDENTIFIER); }

{IntLiteral}            { return token(INT); }
{FloatLiteral}          { return token(FLOAT); }
\" ([^\"\\\r\n] | {Escape})* \"  { return token(STRING); }
' ([^'\\\r\n] | {Escape})+ '     { return token(CHAR); }

"(" | ")" | "{" | "}" | "[" | "]" | ";" | "," | "." | "..." | "@"
                        { return token(SEPARATOR); }
"=" | ">" | "<" | "!" | "~" | "?" | ":" | "::" | "->" | "==" | "<=" | ">=" | "!="
  | "&&" | "||" | "++" | "--" | "+" | "-" | "*" | "/" | "&" | "|" | "^" | "%"
  | "<<" | ">>" | ">>>" | "+=" | "-=" | "*=" | "/=" | "&=" | "|=" | "^=" | "%="
  | "<<=" | ">>=" | ">>>="
                        { return token(OPERATOR); }

[^]                     { return token(ERROR); }
