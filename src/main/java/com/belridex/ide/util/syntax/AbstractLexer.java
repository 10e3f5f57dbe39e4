/*
 * Shared defaults for SyntaxLexer implementations: reset hands the reader to the abstract yyreset,
 * dumpTokens prints tokens until getNextToken returns null, error prints a stack trace without
 * throwing, and completion is off.
 */
package com.belridex.ide.util.syntax;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Set;

/**
 * Provides default implementations for Tokenizer methods that are likely
 * to be shared across many tokenizers.
 * 
 */
public abstract class AbstractLexer
	implements SyntaxLexer
{
	public void reset(Reader in)
		throws IOException
	{
		yyreset(in);
	}

	public abstract void yyreset(Reader in)
		throws IOException;

	public abstract String yytext();

	protected void dumpTokens(PrintStream out)
		throws IOException
	{
		SyntaxToken tok = getNextToken();
		while (tok != null) {
			out.println(tok);
			tok = getNextToken();
		}
	}

	protected void error(String err)
	{
		new Exception(err).printStackTrace();
	}

	public Set complete(SyntaxToken tok)
	{
		// A null set makes SyntaxCompletor return without showing any popup.
		return null;
	}

	public boolean isReplaceable(SyntaxToken tok, String item)
	{
		return false;
	}
}

// EOF
