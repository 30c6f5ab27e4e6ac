package apps.launcher;

/**
   Structure used to hold a rule.
*/
class AutoTextRule
{

    String         replaced;
    String         replaceWith;
    boolean        userRule;                     // user entered or read in?

    /**
       Quickie equality tester, because we want to ignore the
       userRule attribute.

       @param rhs right-hand side
       @return true if the passed in structure is equal to this one
    */
    boolean equals( AutoTextRule rhs )
    {
        // Two rules are equal when both strings match; userRule is ignored, so a typed rule equals
        // a loaded one with the same text.
        return ( !(replaced.equals(rhs.replaced)) || 
                 !(replaceWith.equals(rhs.replaceWith)) ) ? false : true;
    }

    /**
       Constructs a rule.
       @param from the string that's replaced
       @param to the string that's replaced with
       @param user whether the rule was entered by the user
    */
    public AutoTextRule( String from, String to, boolean user )
    {
        this( from, to );
        userRule = user;
    }

    /**
     * userRule is left false by this constructor.
     */
    public AutoTextRule( String from, String to )
    {
        replaced = from;
        replaceWith = to;
    }
}
