package com.belridex.ide.util.syntax.java;

import com.belridex.ide.util.syntax.AbstractLexer;
import com.belridex.ide.util.syntax.AbstractToken;

/**
 * Abstract Java lexer.
 * 
 */
public abstract class AbstractJavaLexer
	extends AbstractLexer
	implements JavaConstants
{
	protected int lastToken;
	protected int nextState = 0;
	protected JavaToken previousToken = null;
	protected StringBuffer string = new StringBuffer();

	/**
	 * Records the type as lastToken. The text is param's string form, or else the current match.
	 * The end is the start plus the text length, so with a param the span follows the param's
	 * length, not the matched input's.
	 */
	JavaToken token(int type, Object param)
	{
		lastToken = type;
		String text = param != null ? param.toString() : yytext();
		int start = getCharIndex();
		int end = getCharIndex() + text.length();
		previousToken = new JavaToken(type, text, getLineIndex(), start, end,
			previousToken);
		return previousToken;
	}

	JavaToken token(int type)
	{
		return token(type, null);
	}

	/**
	 * Parses a number in the given radix, reading as many digits from the
	 * lexer buffer as the given text is long.
	 * 
	 * @param text
	 *            The text whose length gives the number of digits.
	 * @param radix
	 *            The radix indicating the numeric base to be used in decoding
	 *            the digits.
	 * @return The parsed value
	 */
	long parseLong(String text, int radix)
	{
		long value = 0;
		long next = 0;

		// Digits are read from the start of the lexer buffer, not from text, and only text's
		// length is used. For example, a buffer "ff" in radix 16 gives 15*16+15 = 255. There is no
		// overflow check, so values past Long.MAX_VALUE wrap.
		for (int i = 0, len = text.length(); i < len; i++)
		{
			// Get the next digit into value.
			next = Character.digit(getBuffer()[i], radix);

			// shift old value and append new digit
			value = value * radix;
			value = value + next;
		}
		return value;
	}

	public abstract char[] getBuffer();

	public abstract int getLineIndex();

	public abstract int getCharIndex();

	public abstract int getColumnIndex();

	public class JavaToken
		extends AbstractToken
		implements JavaConstants
	{
		JavaToken(int type, String text, int line, int charStart, int charEnd,
			JavaToken previousToken)
		{
			super(type, text, line, charStart, charEnd, 0);
		}

		public String getSyntaxTag()
		{
			// Maps the JavaConstants token types to style names.
			switch (getType())
			{
				case KEYWORD:
				case 7:
				case 9:
				case 10:
				case 14:
				case 18:
				case 19:
				case 20:
				case 25:
				case 27:
				case 28:
				case 29:
				case 32:
				case 33:
				case 36:
				case 37:
				case 38:
				case 41:
				case 56:
				case 57:
				case 63:
				case 67:
				case 68:
				case 69:
				case 73:
				case 79:
				case 80:
				case 83:
				case 84:
				case 85:
				case 86:
				case 87:
				case 88:
				case 89:
				case 90:
				case 93:
				case 94:
				case 95:
				case 102:
				case 103:
					return "reservedWord";

				case OPERATOR:
				case 3:
				case 4:
				case 64:
				case 65:
				case 66:
				case 91:
				case 92:
				case 96:
				case 97:
				case 98:
				case 99:
				case 100:
				case 101:
					return "operator";

				case 5:
				case 8:
				case 11:
				case 24:
				case 30:
				case 39:
				case 44:
				case 78:
				case 81:
					return "reservedWord";

				case INT:
				case STRING:
				case CHAR:
				case FLOAT:
				case 40:
				case BOOLEAN:
				case NULL:
					return "literal";

				case SEPARATOR:
				case 16:
				case 17:
				case 21:
				case 22:
				case 23:
				case 26:
				case 34:
				case 42:
				case 43:
				case 45:
				case 46:
				case 47:
				case 48:
				case 49:
				case 50:
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:
				case 58:
				case 59:
				case 61:
				case 62:
				case 70:
				case 71:
				case 72:
				case 74:
				case 75:
				case 76:
				case 77:
					return "separator";

				case IDENTIFIER:
					return "identifier";

				case COMMENT:
					return "comment";

				case WHITESPACE:
					return "whitespace";

				// Any type not listed above maps to the "error" style.
				default:
					return "error";
			}
		}
	}
}
