/* XML lexer: turns XML text into XMLTokens for colouring. */
package com.belridex.ide.util.syntax.xml;

import com.belridex.ide.util.syntax.SyntaxToken;

%%

%public
%class XMLLexer
%extends AbstractXMLLexer
%function getNextToken
%type SyntaxToken
%unicode
%line
%char
%column

%state IN_TAG

%{
    /**
     * Creates a lexer without input; reset(Reader) gives it one.
     */
    public XMLLexer() { this((java.io.Reader) null); }

    public int getLineIndex() { return yyline; }

    public int getCharIndex() { return (int) yychar; }

    public int getColumnIndex() { return yycolumn; }

    public char[] getBuffer() { return yytext().toCharArray(); }
%}

Space = [ \t\f\r\n]+
Name  = ([:letter:] | [_:]) ([:letter:] | [:digit:] | [_:.\-])*

%%

<YYINITIAL> {
  "<!--" ~"-->"         { return token(COMMENT); }
  "<![CDATA[" ~"]]>"    { return token(CDATA); }
  "<!DOCTYPE" ([^\[>] | "[" [^\]]* "]")* ">"
                        { return token(DOCTYPE); }
  "<?" ~"?>"            { return token(PI); }
  "<" | "</"            { yybegin(IN_TAG); return token(TAG_MARK); }
  {Space}               { return token(WHITESPACE); }
  [^<]+                 { return token(TEXT); }
}

<IN_TAG> {
  {Name}                { return token(NAME); }
  "="                   { return token(TAG_MARK); }
  \" [^\"]* \" | ' [^']* '
                        { return token(ATTR_VALUE); }
  {Space}               { return token(WHITESPACE); }
  ">" | "/>"            { yybegin(YYINITIAL); return token(TAG_MARK); }
}

[^]                     { return token(ERROR); }
