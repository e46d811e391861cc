package zalrarix.reader.mangameow.util;

public class StringMatcher {
	// true if pattern occurs in source, where the first matched character may be found anywhere
	static public boolean match(String source, String pattern) {
		if (source == null || pattern == null)
			return false;
		if (pattern.length() > source.length())
			return false;
		// Only the first occurrence of the pattern's first character is tried, so ("aab","ab") is
		// false. An empty pattern gives true.
		int i = 0;
		int j = 0;
		while (i < source.length() && j < pattern.length()) {
			if (pattern.charAt(j) == source.charAt(i)) {
				j++;
				i++;
			} else {
				if (j > 0)
					break;
				i++;
			}
		}
		return j == pattern.length();
	}
}
