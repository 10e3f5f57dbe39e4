/* SQL lexer: turns SQL text into SQLTokens for colouring. */
package com.belridex.ide.util.syntax.sql;

import com.belridex.ide.util.syntax.SyntaxToken;

%%

%public
%class SQLLexer
%extends AbstractSQLLexer
%function getNextToken
%type SyntaxToken
%unicode
%ignorecase
%line
%char
%column

%{
    /**
     * Creates a lexer without input; reset(Reader) gives it one.
     */
    public SQLLexer() { this((java.io.Reader) null); }

    public int getLineIndex() { return yyline; }

    public int getCharIndex() { return (int) yychar; }

    public int getColumnIndex() { return yycolumn; }
%}

Name     = [:jletter:] [:jletterdigit:]*
Digits   = [0-9]+
Exponent = e [+-]? {Digits}

%%

[ \t\f\r\n]+            { return token(WHITESPACE); }
"--" [^\r\n]*           { return token(COMMENT); }
"/*" ~"*/"              { return token(COMMENT); }

"add" | "all" | "alter" | "and" | "any" | "as" | "asc" | "avg" | "between" | "by"
  | "case" | "cast" | "check" | "column" | "constraint" | "count" | "create" | "cross"
  | "default" | "delete" | "desc" | "distinct" | "drop" | "else" | "end" | "escape"
  | "exists" | "foreign" | "for" | "from" | "full" | "group" | "having" | "in" | "index"
  | "inner" | "insert" | "into" | "is" | "join" | "key" | "left" | "like" | "limit"
  | "max" | "min" | "not" | "null" | "on" | "or" | "order" | "outer" | "primary"
  | "references" | "right" | "select" | "set" | "some" | "sum" | "table" | "then"
  | "union" | "unique" | "update" | "values" | "when" | "where" | "with"
                        { return token(KEYWORD); }

{Name}                  { return token(IDENTIFIER); }
\" [^\"]* \"            { return token(IDENTIFIER); }
' ([^'] | '')* '        { return token(STRING); }
({Digits} ("." [0-9]*)? | "." {Digits}) {Exponent}?
                        { return token(NUMBER); }
"?" [0-9]* | ":" {Name} { return token(PARAMETER); }

"=" | "<>" | "!=" | "<" | ">" | "<=" | ">=" | "+" | "-" | "*" | "/" | "%" | "||"
  | "(" | ")" | "," | ";" | "."
                        { return token(OPERATOR); }

[^]                     { return token(ERROR); }
