/*
 * Filters e-mail text input: the listed punctuation is dropped by returning '\0'. Other characters
 * go to the next filter in the chain, which the constructor sets up with a 40-character length
 * filter.
 */
package apps.contacts;

import danger.util.TextInputFilter;

//
// only allow a-z, 0-9 and any non alphanumeric character other than: ()<>[]\:;"
//
class EmailInputFilter extends TextInputFilter
{
  EmailInputFilter()
  {
    this.attach(TextInputFilter.newLengthFilter(40));
    return;
  }
  public final char processChar(char ch)
  {
    switch(ch)
    {
      case '<': case '>':
      case '(': case ')':
      case '[': case ']':
      case '\\':case ':':
      case ';': case '\"':
        return '\0';
    }
    return (mNext != null) ? mNext.processChar(ch) : ch;

  }
}
