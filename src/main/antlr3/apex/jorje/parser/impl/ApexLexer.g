lexer grammar ApexLexer;

// Case-insensitive: the input stream lowers the lookahead, so every literal here is lower case.
// Token numbers come from imports/ApexLexer.tokens (the parser and BaseApexParser rely on them).
options {
    superClass = BaseApexLexer;
    tokenVocab = ApexLexer;
}

@header {
package apex.jorje.parser.impl;
}


ABSTRACT : 'abstract';
BREAK : 'break';
CATCH : 'catch';
CLASS : 'class';
CONTINUE : 'continue';
DO : 'do';
ELSE : 'else';
ENUM : 'enum';
EXTENDS : 'extends';
FALSE : 'false';
FINAL : 'final';
FINALLY : 'finally';
FOR : 'for';
GLOBAL : 'global';
IF : 'if';
IMPLEMENTS : 'implements';
INSTANCEOF : 'instanceof';
INTERFACE : 'interface';
NEW : 'new';
NULL : 'null';
OVERRIDE : 'override';
PRIVATE : 'private';
PROTECTED : 'protected';
PUBLIC : 'public';
RETURN : 'return';
STATIC : 'static';
SUPER : 'super';
THIS : 'this';
THROW : 'throw';
TRANSIENT : 'transient';
TRUE : 'true';
TRY : 'try';
VIRTUAL : 'virtual';
WEBSERVICE : 'webservice';
WHILE : 'while';
TESTMETHOD : 'testmethod';

EQEQEQ : '===';
EQEQ : '==';
MAP_ARROW : '=>';
EQ : '=';
NOT_EQEQ : '!==';
NOT_EQ : '!=';
NOT : '!';
ALT_NOT_EQUAL : '<>';
LSHIFT_EQ : '<<=';
LSHIFT : '<<';
LE : '<=';
LT : '<';
GE : '>=';
GT : '>';
LOGICAL_AND : '&&';
AND_EQ : '&=';
BITAND : '&';
LOGICAL_OR : '||';
OR_EQ : '|=';
BITOR : '|';
XOR_EQ : '^=';
BITXOR : '^';
SAFE_DOT : '?.';
DOUBLE_QUESTION : '??';
QUESTION : '?';
INC : '++';
PLUS_EQ : '+=';
PLUS : '+';
DEC : '--';
MINUS_EQ : '-=';
MINUS : '-';
MUL_EQ : '*=';
MUL : '*';
DIV_EQ : '/=';
DIV : '/';
TILDE : '~';
AT : '@';
COLON : ':';
COMMA : ',';
DOT : '.';
SEMI : ';';
LPAREN : '(';
RPAREN : ')';
LBRACK : '[';
RBRACK : ']';
LCURLY : '{';
RCURLY : '}';

// dates, date-times and times (SOQL literals) carry their parsed value in a DateTimeToken
DATE
    : DIGIT DIGIT DIGIT DIGIT '-' DIGIT DIGIT '-' DIGIT DIGIT
      ( 't' TIME_PART ZONE { $type = DATETIME; emitDateTime(Lexing.DATE_TIME); }
      | { emitDateTime(Lexing.DATE); }
      )
    ;

TIME
    : TIME_PART 'z'? { emitDateTime(Lexing.TIME); }
    ;

fragment TIME_PART : DIGIT DIGIT ':' DIGIT DIGIT ':' DIGIT DIGIT ('.' DIGIT+)? ;

fragment ZONE : 'z' | ('+' | '-') DIGIT DIGIT ':'? DIGIT DIGIT ;

INTEGER_LITERAL
    : DIGIT+
      ( 'l' { $type = LONG_LITERAL; }
      | 'd' { $type = DOUBLE_LITERAL; }
      | '.' DIGIT+ ( 'd' { $type = DOUBLE_LITERAL; } | { $type = DECIMAL_LITERAL; } )
      |
      )
    ;

fragment DIGIT : '0'..'9' ;

// the text keeps the escapes but loses the quotes
STRING_LITERAL
    : '\'' ( '\\' . | ~('\'' | '\\' | '\n' | '\r') )* '\'' { setText(getText().substring(1, getText().length() - 1)); }
    ;

IDENTIFIER
    : ('a'..'z' | '_') ('a'..'z' | '0'..'9' | '_')*
    ;

BLOCK_COMMENT
    : '/*' ( options { greedy = false; } : . )* '*/' { $channel = HIDDEN; }
    ;

EOL_COMMENT
    : '//' ~('\n' | '\r')* { $channel = HIDDEN; }
    ;

WS
    : (' ' | '\t' | '\r' | '\n' | '\u000C')+ { $channel = HIDDEN; }
    ;
