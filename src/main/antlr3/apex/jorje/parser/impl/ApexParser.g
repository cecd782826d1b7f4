parser grammar ApexParser;

// Builds the data AST (apex.jorje.data.ast). Words that Apex reserves only in context (get, set,
// sharing, trigger, insert, switch, when, ...) are IDENTIFIER tokens checked by the predicates below.
options {
    superClass = BaseApexParser;
    tokenVocab = ApexLexer;
}

@header {
package apex.jorje.parser.impl;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.*;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
}

@members {
private static final Set<String> DML = ImmutableSet.of("insert", "update", "upsert", "delete", "undelete", "merge");

private static <T> void add(List<T> list, T item) {
    if (item != null) {
        list.add(item);
    }
}

/** From start through the last token matched. */
private Location span(Token start) {
    Token stop = input.LT(-1);
    return tokenLoc(start, stop == null || stop.getTokenIndex() < start.getTokenIndex() ? start : stop);
}

private boolean isWord(int k, String word) {
    Token t = input.LT(k);
    return t.getType() == IDENTIFIER && word.equalsIgnoreCase(t.getText());
}

private boolean isWordPair(String first, String second) {
    return isWord(1, first) && isWord(2, second);
}

private boolean isDml() {
    Token t = input.LT(1);
    int next = input.LA(2);
    return t.getType() == IDENTIFIER && DML.contains(t.getText().toLowerCase())
            && next != DOT && next != EQ && next != SEMI && next != SAFE_DOT;
}

private boolean isRunAs() {
    return isWord(1, "system") && input.LA(2) == DOT && isWord(3, "runas") && input.LA(4) == LPAREN;
}

/** > that is neither part of >> nor of >>= */
private boolean isGreater() {
    return input.LA(1) == GT && input.LA(2) != GT && input.LA(2) != GE;
}

private boolean isShift() {
    return input.LA(1) == GT && input.LA(2) == GT && input.LA(3) != GE && (input.LA(3) != GT || input.LA(4) != GE);
}

private boolean isModifier() {
    switch (input.LA(1)) {
    case AT: case PUBLIC: case PRIVATE: case PROTECTED: case ABSTRACT: case FINAL: case GLOBAL: case OVERRIDE:
    case STATIC: case TESTMETHOD: case TRANSIENT: case VIRTUAL: case WEBSERVICE:
        return true;
    default:
        return (isWord(1, "with") || isWord(1, "without") || isWord(1, "inherited")) && isWord(2, "sharing");
    }
}

/** a.b.c as the field c of b of a */
private static apex.jorje.data.soql.FieldIdentifier fieldIdentifier(List<Identifier> names) {
    apex.jorje.data.soql.FieldIdentifier field = null;
    for (Identifier name : names) {
        field = apex.jorje.data.soql.FieldIdentifier._FieldIdentifier(Optional.ofNullable(field), name);
    }
    return field;
}

/** The base name of a collection type, or null. */
private static String collectionName(TypeRef type) {
    List<Identifier> names = type.getNames();
    String last = names.get(names.size() - 1).getValue().toLowerCase();
    boolean plain = names.size() == 1 || (names.size() == 2 && "system".equalsIgnoreCase(names.get(0).getValue()));
    return plain && (last.equals("list") || last.equals("set") || last.equals("map")) ? last : null;
}

private static List<TypeRef> typeArguments(TypeRef type) {
    return type instanceof TypeRef.ClassTypeRef ? ((TypeRef.ClassTypeRef) type).typeArguments : ImmutableList.of(type);
}

private Expr literal(Token t, LiteralType type, Object value) {
    return Expr._LiteralExpr(tokenLoc(t), type, value);
}

private Expr dateTimeLiteral(Token t, LiteralType type) {
    return literal(t, type, t instanceof DateTimeToken ? ((DateTimeToken) t).getTemporal() : null);
}

private static String unescape(String text) {
    StringBuilder out = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        if (c == '\\' && i + 1 < text.length()) {
            char e = text.charAt(++i);
            switch (e) {
            case 'n': out.append('\n'); break;
            case 't': out.append('\t'); break;
            case 'r': out.append('\r'); break;
            case 'b': out.append('\b'); break;
            case 'f': out.append('\f'); break;
            default: out.append(e); break;
            }
        } else {
            out.append(c);
        }
    }
    return out.toString();
}

/** A chain of names read so far, with the expression before them and whether it was reached by ?. */
private final class Chain {
    Expr dotted;
    boolean safe;
    List<Identifier> names = new ArrayList<>();

    Expr build() throws RecognitionException {
        if (names.isEmpty()) {
            return dotted;
        }
        return SpecialVariableMatcher.get().match(Optional.ofNullable(dotted), safe, Locations.from(names), names);
    }

    void reset(Expr expr, boolean isSafeNav) {
        dotted = expr;
        safe = isSafeNav;
        names = new ArrayList<>();
    }
}
}

// ---------------------------------------------------------------- units

compilationUnit returns [CompilationUnit unit]
@init { $unit = CompilationUnit._InvalidDeclUnit(tokenLoc(input.LT(1))); }
    : ( {isWord(1, "trigger")}?=> t=triggerUnit { $unit = $t.unit; }
      | m=modifiers d=typeDecl[$m.list, $m.start] { if ($d.unit != null) $unit = $d.unit; }
      )
      EOF
    ;

anonymousUnit returns [CompilationUnit unit]
@init { Token start = input.LT(1); List<BlockMember> members = new ArrayList<>(); }
    : ( m=bodyMember { add(members, $m.member); } )* EOF
      { $unit = CompilationUnit._AnonymousBlockUnit(span(start), members); }
    ;

triggerUnit returns [CompilationUnit unit]
@init { List<TriggerUsage> usages = new ArrayList<>(); List<BlockMember> members = new ArrayList<>(); }
    : trig=IDENTIFIER n=ident on=IDENTIFIER target=qualifiedName
      LPAREN u=triggerUsage { add(usages, $u.usage); } ( COMMA u=triggerUsage { add(usages, $u.usage); } )* RPAREN
      LCURLY ( m=bodyMember { add(members, $m.member); } )* RCURLY
    ;
    finally {
        if ($target.names != null) {
            $unit = CompilationUnit._TriggerDeclUnit(span($trig), $n.id, $target.names, usages, members);
        }
    }

triggerUsage returns [TriggerUsage usage]
    : w=IDENTIFIER op=IDENTIFIER
      {
        try {
            $usage = TriggerUsage.valueOf(($w.text + "_" + $op.text).toUpperCase());
        } catch (IllegalArgumentException x) {
            throw new CustomRecognitionException(apex.jorje.data.errors.UserError._Syntax(
                    apex.jorje.data.errors.SyntaxError._UnexpectedToken(tokenLoc($w, $op), $w.text + " " + $op.text)));
        }
      }
    ;

// a member of a trigger or of an anonymous block
bodyMember returns [BlockMember member]
    : (modifiers (CLASS | INTERFACE | ENUM))=> m=modifiers d=typeDecl[$m.list, $m.start] { $member = $d.member; }
    | (modifiers type ident LPAREN)=> m=modifiers t=type n=ident md=methodRest[$m.list, $m.start, $t.t, $n.id]
      { if ($md.decl != null) $member = BlockMember._MethodMember($md.decl); }
    | s=statement { $member = BlockMember._StmntBlockMember($s.stmnt); }
    ;

// ---------------------------------------------------------------- types and members

typeDecl[List<Modifier> mods, Token start] returns [CompilationUnit unit, BlockMember member]
    : c=classDecl[mods, start] { if ($c.decl != null) { $unit = CompilationUnit._ClassDeclUnit($c.decl); $member = BlockMember._InnerClassMember($c.decl); } }
    | i=interfaceDecl[mods, start] { if ($i.decl != null) { $unit = CompilationUnit._InterfaceDeclUnit($i.decl); $member = BlockMember._InnerInterfaceMember($i.decl); } }
    | e=enumDecl[mods, start] { if ($e.decl != null) { $unit = CompilationUnit._EnumDeclUnit($e.decl); $member = BlockMember._InnerEnumMember($e.decl); } }
    ;

classDecl[List<Modifier> mods, Token start] returns [ClassDecl decl]
@init { List<BlockMember> members = new ArrayList<>(); }
    : CLASS n=ident ( EXTENDS sup=type )? ( IMPLEMENTS ifs=typeList )?
      LCURLY ( m=classMember { add(members, $m.member); } )* RCURLY
    ;
    // built even after a syntax error, with the members read so far
    finally {
        if ($n.id != null) {
            $decl = ClassDecl._ClassDecl(span(start), mods, $n.id, Optional.ofNullable($sup.t),
                    $ifs.list == null ? ImmutableList.<TypeRef>of() : $ifs.list, members);
        }
    }

interfaceDecl[List<Modifier> mods, Token start] returns [InterfaceDecl decl]
@init { List<BlockMember> members = new ArrayList<>(); }
    : INTERFACE n=ident ( EXTENDS ifs=typeList )?
      LCURLY ( m=classMember { add(members, $m.member); } )* RCURLY
    ;
    finally {
        if ($n.id != null) {
            $decl = InterfaceDecl._InterfaceDecl(span(start), mods, $n.id,
                    $ifs.list == null ? ImmutableList.<TypeRef>of() : $ifs.list, members);
        }
    }

enumDecl[List<Modifier> mods, Token start] returns [EnumDecl decl]
@init { List<Identifier> values = new ArrayList<>(); }
    : ENUM n=ident LCURLY ( v=ident { add(values, $v.id); } ( COMMA v=ident { add(values, $v.id); } )* COMMA? )? RCURLY
    ;
    finally {
        if ($n.id != null) {
            $decl = EnumDecl._EnumDecl(span(start), mods, $n.id, values);
        }
    }

classMember returns [BlockMember member]
    : b=block { $member = BlockMember._StmntBlockMember($b.stmnt); }
    | (STATIC LCURLY)=> STATIC b=block { $member = BlockMember._StaticStmntBlockMember($b.stmnt); }
    | m=modifiers r=memberRest[$m.list, $m.start] { $member = $r.member; }
    | SEMI
    ;

memberRest[List<Modifier> mods, Token start] returns [BlockMember member]
    : d=typeDecl[mods, start] { $member = $d.member; }
    | (ident LPAREN)=> n=ident md=methodRest[mods, start, null, $n.id] { if ($md.decl != null) $member = BlockMember._MethodMember($md.decl); }
    | t=type n=ident
      ( md=methodRest[mods, start, $t.t, $n.id] { if ($md.decl != null) $member = BlockMember._MethodMember($md.decl); }
      | p=propertyRest[mods, start, $t.t, $n.id] { if ($p.decl != null) $member = BlockMember._PropertyMember($p.decl); }
      | f=declaratorsRest[$n.id] SEMI { if ($f.decls != null) $member = BlockMember._FieldMember(VariableDecls._VariableDecls(mods, $t.t, $f.decls)); }
      )
    ;

// a constructor has no type; a method returning nothing has the type void
methodRest[List<Modifier> mods, Token start, TypeRef type, Identifier name] returns [MethodDecl decl]
    : ps=formalParameters ( b=block | SEMI )
      { $decl = MethodDecl._MethodDecl(span(start), mods, Optional.ofNullable(type), name, $ps.list, Optional.ofNullable($b.stmnt)); }
    ;

formalParameters returns [List<ParameterRef> list]
@init { $list = new ArrayList<>(); }
    : LPAREN ( p=formalParameter { add($list, $p.param); } ( COMMA p=formalParameter { add($list, $p.param); } )* )? RPAREN
    ;

formalParameter returns [ParameterRef param]
    : m=modifiers t=type n=ident { $param = ParameterRef._ParameterRef(span($m.start), $m.list, $t.t, $n.id); }
    ;

propertyRest[List<Modifier> mods, Token start, TypeRef type, Identifier name] returns [PropertyDecl decl]
@init { PropertyGetter getter = null; PropertySetter setter = null; }
    : LCURLY
      ( m=modifiers w=IDENTIFIER ( SEMI | b=block )
        {
          if ("get".equalsIgnoreCase($w.text)) {
              getter = PropertyGetter._PropertyGetter(span($m.start), $m.list, Optional.ofNullable($b.stmnt));
          } else if ("set".equalsIgnoreCase($w.text)) {
              setter = PropertySetter._PropertySetter(span($m.start), $m.list, Optional.ofNullable($b.stmnt));
          } else {
              throw new CustomRecognitionException(apex.jorje.data.errors.UserError._Syntax(
                      apex.jorje.data.errors.SyntaxError._UnexpectedToken(tokenLoc($w), $w.text)));
          }
        }
      )*
      RCURLY
      { $decl = PropertyDecl._PropertyDecl(span(start), mods, type, name, Optional.ofNullable(getter), Optional.ofNullable(setter)); }
    ;

declaratorsRest[Identifier first] returns [List<VariableDecl> decls]
@init { $decls = new ArrayList<>(); }
    : ( EQ e=expression )? { add($decls, VariableDecl._VariableDecl(first, Optional.ofNullable($e.e))); }
      ( COMMA d=declarator { add($decls, $d.decl); } )*
    ;

declarator returns [VariableDecl decl]
    : n=ident ( EQ e=expression )? { $decl = VariableDecl._VariableDecl($n.id, Optional.ofNullable($e.e)); }
    ;

modifiers returns [List<Modifier> list]
@init { $list = new ArrayList<>(); }
    : ( {isModifier()}?=> m=modifier { add($list, $m.mod); } )*
    ;

modifier returns [Modifier mod]
    : a=annotation { $mod = $a.mod; }
    | t=PUBLIC { $mod = Modifier._PublicModifier(tokenLoc($t)); }
    | t=PRIVATE { $mod = Modifier._PrivateModifier(tokenLoc($t)); }
    | t=PROTECTED { $mod = Modifier._ProtectedModifier(tokenLoc($t)); }
    | t=ABSTRACT { $mod = Modifier._AbstractModifier(tokenLoc($t)); }
    | t=FINAL { $mod = Modifier._FinalModifier(tokenLoc($t)); }
    | t=GLOBAL { $mod = Modifier._GlobalModifier(tokenLoc($t)); }
    | t=OVERRIDE { $mod = Modifier._OverrideModifier(tokenLoc($t)); }
    | t=STATIC { $mod = Modifier._StaticModifier(tokenLoc($t)); }
    | t=TESTMETHOD { $mod = Modifier._TestMethodModifier(tokenLoc($t)); }
    | t=TRANSIENT { $mod = Modifier._TransientModifier(tokenLoc($t)); }
    | t=VIRTUAL { $mod = Modifier._VirtualModifier(tokenLoc($t)); }
    | t=WEBSERVICE { $mod = Modifier._WebServiceModifier(tokenLoc($t)); }
    | w=IDENTIFIER s=IDENTIFIER
      {
        String word = $w.text.toLowerCase();
        $mod = word.equals("with") ? Modifier._WithSharingModifier(tokenLoc($w, $s))
                : word.equals("without") ? Modifier._WithoutSharingModifier(tokenLoc($w, $s))
                : Modifier._InheritedSharingModifier(tokenLoc($w, $s));
      }
    ;

annotation returns [Modifier mod]
@init { List<AnnotationParameter> params = new ArrayList<>(); }
    : at=AT n=ident
      ( LPAREN ( p=annotationParameter { add(params, $p.param); } ( COMMA? p=annotationParameter { add(params, $p.param); } )* )? RPAREN )?
      { $mod = Modifier._Annotation(span($at), $n.id, params); }
    ;

annotationParameter returns [AnnotationParameter param]
    : k=ident EQ v=annotationValue { $param = AnnotationParameter._AnnotationKeyValue(span($k.start), $k.id, $v.value); }
    | s=STRING_LITERAL { $param = AnnotationParameter._AnnotationString(tokenLoc($s), unescape($s.text)); }
    ;

annotationValue returns [AnnotationValue value]
    : t=TRUE { $value = AnnotationValue._TrueAnnotationValue(tokenLoc($t)); }
    | t=FALSE { $value = AnnotationValue._FalseAnnotationValue(tokenLoc($t)); }
    | t=STRING_LITERAL { $value = AnnotationValue._StringAnnotationValue(tokenLoc($t), unescape($t.text)); }
    | t=(IDENTIFIER | INTEGER_LITERAL | LONG_LITERAL | DECIMAL_LITERAL | DOUBLE_LITERAL)
      { $value = AnnotationValue._StringAnnotationValue(tokenLoc($t), $t.text); }
    ;

type returns [TypeRef t]
    : n=qualifiedName a=typeArguments? { $t = parseType($n.names, $a.list == null ? ImmutableList.<TypeRef>of() : $a.list, false); }
      ( LBRACK RBRACK { $t = TypeRefs.newArrayTypeRef($t); } )*
    ;

typeArguments returns [List<TypeRef> list]
@init { $list = new ArrayList<>(); }
    : LT t=type { add($list, $t.t); } ( COMMA t=type { add($list, $t.t); } )* GT
    ;

typeList returns [List<TypeRef> list]
@init { $list = new ArrayList<>(); }
    : t=type { add($list, $t.t); } ( COMMA t=type { add($list, $t.t); } )*
    ;

qualifiedName returns [List<Identifier> names]
@init { $names = new ArrayList<>(); }
    : n=ident { add($names, $n.id); } ( DOT n=ident { add($names, $n.id); } )*
    ;

ident returns [Identifier id]
    : t=IDENTIFIER { $id = getIdentifier($t); }
    ;

// any word, reserved or not, as a member name after a dot (Trigger.new, Foo.class)
anyIdent returns [Identifier id]
    : t=( IDENTIFIER | ABSTRACT | BREAK | CATCH | CLASS | CONTINUE | DO | ELSE | ENUM | EXTENDS | FALSE | FINAL | FINALLY
        | FOR | GLOBAL | IF | IMPLEMENTS | INSTANCEOF | INTERFACE | NEW | NULL | OVERRIDE | PRIVATE | PROTECTED | PUBLIC
        | RETURN | STATIC | SUPER | THIS | THROW | TRANSIENT | TRUE | TRY | VIRTUAL | WEBSERVICE | WHILE | TESTMETHOD )
      { $id = getIdentifier($t); }
    ;

// ---------------------------------------------------------------- statements

block returns [Stmnt stmnt]
@init { Token first = input.LT(1); List<Stmnt> list = new ArrayList<>(); }
    : LCURLY ( s=statement { add(list, $s.stmnt); } )* RCURLY
    ;
    finally {
        $stmnt = Stmnt._BlockStmnt(span(first), list);
    }

statement returns [Stmnt stmnt]
@init {
    Token start = input.LT(1);
    List<IfBlock> ifs = new ArrayList<>();
    ElseBlock elseBlock = null;
    List<CatchBlock> catches = new ArrayList<>();
    FinallyBlock fin = null;
}
    : b=block { $stmnt = $b.stmnt; }
    | IF LPAREN e=expression RPAREN s=statement
      { ifs.add(IfBlock._IfBlock(span(start), $e.e, $s.stmnt)); }
      ( (ELSE IF)=> el=ELSE IF LPAREN e=expression RPAREN s=statement { ifs.add(IfBlock._IfBlock(span($el), $e.e, $s.stmnt)); } )*
      ( (ELSE)=> el=ELSE s=statement { elseBlock = ElseBlock._ElseBlock(span($el), $s.stmnt); } )?
      { $stmnt = Stmnt._IfElseBlock(span(start), ifs, Optional.ofNullable(elseBlock)); }
    | WHILE LPAREN e=expression RPAREN s=statement { $stmnt = Stmnt._WhileLoop(span(start), $e.e, Optional.ofNullable($s.stmnt)); }
    | DO s=statement WHILE LPAREN e=expression RPAREN SEMI { $stmnt = Stmnt._DoLoop(span(start), $s.stmnt, $e.e); }
    | FOR LPAREN fc=forControl RPAREN s=statement { $stmnt = Stmnt._ForLoop(span(start), $fc.control, Optional.ofNullable($s.stmnt)); }
    | TRY b=block
      ( ca=CATCH LPAREN ct=type cn=ident RPAREN cb=block { add(catches, CatchBlock._CatchBlock(span($ca), $ct.t, $cn.id, $cb.stmnt)); } )*
      ( f=FINALLY fb=block { fin = FinallyBlock._FinallyBlock(span($f), $fb.stmnt); } )?
      { $stmnt = Stmnt._TryCatchFinallyBlock(span(start), $b.stmnt, catches, Optional.ofNullable(fin)); }
    | RETURN e=expression? SEMI { $stmnt = Stmnt._ReturnStmnt(span(start), Optional.ofNullable($e.e)); }
    | THROW e=expression SEMI { $stmnt = Stmnt._ThrowStmnt(span(start), $e.e); }
    | BREAK SEMI { $stmnt = Stmnt._BreakStmnt(span(start)); }
    | CONTINUE SEMI { $stmnt = Stmnt._ContinueStmnt(span(start)); }
    | {isDml()}?=> d=dmlStatement { $stmnt = $d.stmnt; }
    | {isWordPair("switch", "on")}?=> sw=switchStatement { $stmnt = $sw.stmnt; }
    | {isRunAs()}?=> IDENTIFIER DOT IDENTIFIER a=arguments b=block { $stmnt = Stmnt._RunAsBlock(span(start), $a.list, $b.stmnt); }
    | (FINAL | type ident)=> v=localVariableDeclaration SEMI { $stmnt = $v.stmnt; }
    | e=expression SEMI { $stmnt = Stmnt._ExpressionStmnt(span(start), $e.e); }
    | SEMI { $stmnt = Stmnt._BlockStmnt(span(start), ImmutableList.<Stmnt>of()); }
    ;

localVariableDeclaration returns [Stmnt stmnt]
@init { List<Modifier> mods = new ArrayList<>(); }
    : ( f=FINAL { add(mods, Modifier._FinalModifier(tokenLoc($f))); } )? t=type n=ident d=declaratorsRest[$n.id]
      { $stmnt = Stmnt._VariableDeclStmnt(VariableDecls._VariableDecls(mods, $t.t, $d.decls)); }
    ;

forControl returns [ForControl control]
@init { Stmnt init = null; }
    : (type ident COLON)=> t=type n=ident COLON e=expression { $control = ForControl._EnhancedForControl($t.t, $n.id, $e.e); }
    | ( (FINAL | type ident)=> v=localVariableDeclaration { init = $v.stmnt; }
      | i=expression { init = Stmnt._ExpressionStmnt($i.e.getLoc(), $i.e); }
      )?
      SEMI c=expression? SEMI u=expression?
      { $control = ForControl._CStyleForControl(Optional.ofNullable(init), Optional.ofNullable($c.e), Optional.ofNullable($u.e)); }
    ;

dmlStatement returns [Stmnt stmnt]
@init { Token start = input.LT(1); Optional<Identifier> mode = Optional.empty(); }
    : op=IDENTIFIER
      ( {isWord(1, "as") && (isWord(2, "user") || isWord(2, "system"))}?=> IDENTIFIER m=ident { mode = validateDmlRunAsIdentifier($m.id); } )?
      e=expression
      ( {"merge".equalsIgnoreCase($op.text)}?=> e2=expression
      | {"upsert".equalsIgnoreCase($op.text)}?=> f=qualifiedName
      )?
      SEMI
      {
        Location loc = span(start);
        switch ($op.text.toLowerCase()) {
        case "insert": $stmnt = Stmnt._DmlInsertStmnt(loc, $e.e, mode); break;
        case "update": $stmnt = Stmnt._DmlUpdateStmnt(loc, $e.e, mode); break;
        case "upsert":
            $stmnt = Stmnt._DmlUpsertStmnt(loc, $e.e,
                    Optional.ofNullable($f.names == null ? null : fieldIdentifier($f.names)), mode);
            break;
        case "delete": $stmnt = Stmnt._DmlDeleteStmnt(loc, $e.e, mode); break;
        case "undelete": $stmnt = Stmnt._DmlUndeleteStmnt(loc, $e.e, mode); break;
        default: $stmnt = Stmnt._DmlMergeStmnt(loc, $e.e, $e2.e, mode); break;
        }
      }
    ;

switchStatement returns [Stmnt stmnt]
@init { Token start = input.LT(1); List<WhenBlock> whens = new ArrayList<>(); }
    : IDENTIFIER IDENTIFIER e=expression LCURLY ( w=whenBlock { add(whens, $w.when); } )* RCURLY
      { $stmnt = Stmnt._SwitchStmnt(span(start), $e.e, whens); }
    ;

whenBlock returns [WhenBlock when]
@init { List<WhenCase> cases = new ArrayList<>(); }
    : w=IDENTIFIER
      ( ELSE b=block { $when = WhenBlock._ElseWhen(span($w), $b.stmnt); }
      | (type ident LCURLY)=> t=type n=ident b=block { $when = WhenBlock._TypeWhen(span($w), $t.t, $n.id, $b.stmnt); }
      | c=whenCase { add(cases, $c.c); } ( COMMA c=whenCase { add(cases, $c.c); } )* b=block
        { $when = WhenBlock._ValueWhen(span($w), cases, $b.stmnt); }
      )
    ;

whenCase returns [WhenCase c]
    : n=qualifiedName { $c = WhenCase._EnumCase($n.names); }
    | l=literal { $c = WhenCase._LiteralCase($l.e); }
    | m=MINUS l=literal { $c = WhenCase._LiteralCase(Expr._PrefixExpr(span($m), PrefixOp.NEGATIVE, $l.e)); }
    ;

// ---------------------------------------------------------------- expressions

expression returns [Expr e]
    : c=conditionalExpression { $e = $c.e; }
      ( op=assignmentOperator r=expression { $e = Expr._AssignmentExpr($e, $op.op, $r.e); } )?
    ;

assignmentOperator returns [AssignmentOp op]
    : EQ { $op = AssignmentOp.EQUALS; }
    | PLUS_EQ { $op = AssignmentOp.ADDITION_EQUALS; }
    | MINUS_EQ { $op = AssignmentOp.SUBTRACTION_EQUALS; }
    | MUL_EQ { $op = AssignmentOp.MULTIPLICATION_EQUALS; }
    | DIV_EQ { $op = AssignmentOp.DIVISION_EQUALS; }
    | AND_EQ { $op = AssignmentOp.AND_EQUALS; }
    | OR_EQ { $op = AssignmentOp.OR_EQUALS; }
    | XOR_EQ { $op = AssignmentOp.XOR_EQUALS; }
    | LSHIFT_EQ { $op = AssignmentOp.LEFT_SHIFT_EQUALS; }
    | GT GE { $op = AssignmentOp.RIGHT_SHIFT_EQUALS; }
    | GT GT GE { $op = AssignmentOp.UNSIGNED_RIGHT_SHIFT_EQUALS; }
    ;

conditionalExpression returns [Expr e]
    : c=nullCoalescingExpression { $e = $c.e; }
      ( QUESTION t=expression COLON f=conditionalExpression { $e = Expr._TernaryExpr($e, $t.e, $f.e); } )?
    ;

nullCoalescingExpression returns [Expr e]
    : l=orExpression { $e = $l.e; } ( DOUBLE_QUESTION r=orExpression { $e = Expr._NullCoalescingExpr($e, $r.e); } )*
    ;

orExpression returns [Expr e]
    : l=andExpression { $e = $l.e; } ( LOGICAL_OR r=andExpression { $e = Expr._BooleanExpr($e, BooleanOp.OR, $r.e); } )*
    ;

andExpression returns [Expr e]
    : l=bitOrExpression { $e = $l.e; } ( LOGICAL_AND r=bitOrExpression { $e = Expr._BooleanExpr($e, BooleanOp.AND, $r.e); } )*
    ;

bitOrExpression returns [Expr e]
    : l=bitXorExpression { $e = $l.e; } ( BITOR r=bitXorExpression { $e = Expr._BinaryExpr($e, BinaryOp.OR, $r.e); } )*
    ;

bitXorExpression returns [Expr e]
    : l=bitAndExpression { $e = $l.e; } ( BITXOR r=bitAndExpression { $e = Expr._BinaryExpr($e, BinaryOp.XOR, $r.e); } )*
    ;

bitAndExpression returns [Expr e]
    : l=equalityExpression { $e = $l.e; } ( BITAND r=equalityExpression { $e = Expr._BinaryExpr($e, BinaryOp.AND, $r.e); } )*
    ;

equalityExpression returns [Expr e]
@init { BooleanOp op = null; }
    : l=relationalExpression { $e = $l.e; }
      ( options { k = 1; } : ( EQEQ { op = BooleanOp.DOUBLE_EQUAL; }
        | EQEQEQ { op = BooleanOp.TRIPLE_EQUAL; }
        | NOT_EQ { op = BooleanOp.NOT_EQUAL; }
        | ALT_NOT_EQUAL { op = BooleanOp.ALT_NOT_EQUAL; }
        | NOT_EQEQ { op = BooleanOp.NOT_TRIPLE_EQUAL; }
        )
        r=relationalExpression { $e = Expr._BooleanExpr($e, op, $r.e); }
      )*
    ;

relationalExpression returns [Expr e]
@init { BooleanOp op = null; }
    : l=shiftExpression { $e = $l.e; }
      ( options { k = 1; } : ( LT { op = BooleanOp.LESS_THAN; }
        | {isGreater()}?=> GT { op = BooleanOp.GREATER_THAN; }
        | LE { op = BooleanOp.LESS_THAN_EQUAL; }
        | GE { op = BooleanOp.GREATER_THAN_EQUAL; }
        )
        r=shiftExpression { $e = Expr._BooleanExpr($e, op, $r.e); }
      | INSTANCEOF n=qualifiedName ( (typeArguments)=> a=typeArguments )? { $e = Expr._InstanceOf($e, parseType($n.names, $a.list == null ? ImmutableList.<TypeRef>of() : $a.list, false)); }
      )*
    ;

shiftExpression returns [Expr e]
@init { BinaryOp op = null; }
    : l=additiveExpression { $e = $l.e; }
      ( options { k = 1; } : ( LSHIFT { op = BinaryOp.LEFT_SHIFT; }
        | {isShift()}?=> GT GT ( GT { op = BinaryOp.UNSIGNED_RIGHT_SHIFT; } | { op = BinaryOp.RIGHT_SHIFT; } )
        )
        r=additiveExpression { $e = Expr._BinaryExpr($e, op, $r.e); }
      )*
    ;

additiveExpression returns [Expr e]
@init { BinaryOp op = null; }
    : l=multiplicativeExpression { $e = $l.e; }
      ( options { k = 1; } : ( PLUS { op = BinaryOp.ADDITION; } | MINUS { op = BinaryOp.SUBTRACTION; } )
        r=multiplicativeExpression { $e = Expr._BinaryExpr($e, op, $r.e); }
      )*
    ;

multiplicativeExpression returns [Expr e]
@init { BinaryOp op = null; }
    : l=unaryExpression { $e = $l.e; }
      ( options { k = 1; } : ( MUL { op = BinaryOp.MULTIPLICATION; } | DIV { op = BinaryOp.DIVISION; } )
        r=unaryExpression { $e = Expr._BinaryExpr($e, op, $r.e); }
      )*
    ;

unaryExpression returns [Expr e]
@init { Token start = input.LT(1); PrefixOp op = null; }
    : ( PLUS { op = PrefixOp.POSITIVE; }
      | MINUS { op = PrefixOp.NEGATIVE; }
      | INC { op = PrefixOp.INC; }
      | DEC { op = PrefixOp.DEC; }
      )
      u=unaryExpression { $e = Expr._PrefixExpr(span(start), op, $u.e); }
    | n=unaryNotPlusMinus { $e = $n.e; }
    ;

unaryNotPlusMinus returns [Expr e]
@init { Token start = input.LT(1); }
    : NOT u=unaryExpression { $e = Expr._PrefixExpr(span(start), PrefixOp.NOT, $u.e); }
    | TILDE u=unaryExpression { $e = Expr._PrefixExpr(span(start), PrefixOp.BITWISE_NOT, $u.e); }
    | (LPAREN type RPAREN castOperandStart)=> LPAREN t=type RPAREN u=unaryNotPlusMinus { $e = Expr._CastExpr(span(start), $t.t, $u.e); }
    | p=postfixExpression { $e = $p.e; }
    ;

// what may follow the parentheses of a cast
castOperandStart
    : IDENTIFIER | THIS | SUPER | NEW | LPAREN | LBRACK | NOT | TILDE | STRING_LITERAL | INTEGER_LITERAL | LONG_LITERAL
    | DOUBLE_LITERAL | DECIMAL_LITERAL | TRUE | FALSE | NULL | DATE | DATETIME | TIME
    ;

postfixExpression returns [Expr e]
    : p=primaryChain { $e = $p.e; }
      ( options { k = 1; } : INC { $e = Expr._PostfixExpr($e, PostfixOp.INC); }
      | DEC { $e = Expr._PostfixExpr($e, PostfixOp.DEC); }
      )*
    ;

// a primary followed by .name, ?.name, (arguments) and [index]
primaryChain returns [Expr e]
@init { Chain chain = new Chain(); }
    : ( n=ident { chain.names.add($n.id); }
      | t=(THIS | SUPER) { chain.names.add(getIdentifier($t)); }
        ( options { k = 1; } : a=arguments
          {
            chain.reset($t.type == THIS ? Expr._ThisMethodCallExpr(span($t), $a.list)
                    : Expr._SuperMethodCallExpr(span($t), $a.list), false);
          }
        )?
      | p=primary { chain.reset($p.e, false); }
      )
      ( options { k = 1; } : DOT m=anyIdent { chain.names.add($m.id); }
      | SAFE_DOT { chain.reset(chain.build(), true); } m=anyIdent { chain.names.add($m.id); }
      | a=arguments
        {
          if (chain.names.isEmpty()) {
              throw new CustomRecognitionException(apex.jorje.data.errors.UserError._Syntax(
                      apex.jorje.data.errors.SyntaxError._UnexpectedToken(tokenLoc($a.start), "'('")));
          }
          chain.reset(SpecialMethodMatcher.get().match(Optional.ofNullable(chain.dotted), chain.safe, chain.names, $a.list), false);
        }
      | LBRACK i=expression RBRACK { chain.reset(Expr._ArrayExpr(chain.build(), $i.e), false); }
      )*
      { $e = chain.build(); }
    ;

arguments returns [List<Expr> list]
@init { $list = new ArrayList<>(); }
    : LPAREN ( e=expression { add($list, $e.e); } ( COMMA e=expression { add($list, $e.e); } )* )? RPAREN
    ;

primary returns [Expr e]
@init { Token start = input.LT(1); }
    : LPAREN x=expression RPAREN { $e = Expr._NestedExpr(span(start), $x.e); }
    | l=literal { $e = $l.e; }
    | NEW c=creator { $e = Expr._NewExpr(span(start), $c.creator); }
    | q=query { $e = $q.e; }
    ;

literal returns [Expr e]
    : t=INTEGER_LITERAL { $e = literal($t, LiteralType.INTEGER, parseInteger($t)); }
    | t=LONG_LITERAL { $e = literal($t, LiteralType.LONG, parseLong($t)); }
    | t=DOUBLE_LITERAL { $e = literal($t, LiteralType.DOUBLE, parseDouble($t)); }
    | t=DECIMAL_LITERAL { $e = createDecimal($t); }
    | t=STRING_LITERAL { $e = literal($t, LiteralType.STRING, unescape($t.text)); }
    | t=TRUE { $e = literal($t, LiteralType.TRUE, Boolean.TRUE); }
    | t=FALSE { $e = literal($t, LiteralType.FALSE, Boolean.FALSE); }
    | t=NULL { $e = literal($t, LiteralType.NULL, null); }
    | t=DATE { $e = dateTimeLiteral($t, LiteralType.DATE); }
    | t=DATETIME { $e = dateTimeLiteral($t, LiteralType.DATE_TIME); }
    | t=TIME { $e = dateTimeLiteral($t, LiteralType.TIME); }
    ;

// new T(...), new T(Name = value, ...), new T[n], new T[]{...}, new List<T>{...}, new Map<K, V>{k => v, ...}
creator returns [NewObject creator]
@init {
    List<Expr> values = new ArrayList<>();
    List<MapLiteralKeyValue> pairs = new ArrayList<>();
    List<NameValueParameter> keyValues = new ArrayList<>();
    TypeRef t = null;
    String kind = null;
}
    : n=qualifiedName a=typeArguments?
      { t = parseType($n.names, $a.list == null ? ImmutableList.<TypeRef>of() : $a.list, false); kind = collectionName(t); }
      ( LBRACK
        ( RBRACK LCURLY ( v=expression { add(values, $v.e); } ( COMMA v=expression { add(values, $v.e); } )* )? RCURLY
          { $creator = NewObject._NewListLiteral(ImmutableList.of(t), values); }
        | s=expression RBRACK { $creator = NewObject._NewListInit(ImmutableList.of(t), Optional.ofNullable($s.e)); }
        )
      | (LPAREN ident EQ)=> LPAREN kv=nameValue { add(keyValues, $kv.pair); } ( COMMA? kv=nameValue { add(keyValues, $kv.pair); } )* RPAREN
        { $creator = NewObject._NewKeyValue(t, keyValues); }
      | args=arguments
        {
          Optional<Expr> init = $args.list.isEmpty() ? Optional.<Expr>empty() : Optional.of($args.list.get(0));
          if ("list".equals(kind)) {
              $creator = NewObject._NewListInit(typeArguments(t), init);
          } else if ("set".equals(kind)) {
              $creator = NewObject._NewSetInit(typeArguments(t), init);
          } else if ("map".equals(kind)) {
              $creator = NewObject._NewMapInit(typeArguments(t), init);
          } else {
              $creator = NewObject._NewStandard(t, $args.list);
          }
        }
      | LCURLY
        ( (expression MAP_ARROW)=> k=expression MAP_ARROW v=expression { add(pairs, MapLiteralKeyValue._MapLiteralKeyValue($k.e, $v.e)); }
          ( COMMA k=expression MAP_ARROW v=expression { add(pairs, MapLiteralKeyValue._MapLiteralKeyValue($k.e, $v.e)); } )*
        | ( v=expression { add(values, $v.e); } ( COMMA v=expression { add(values, $v.e); } )* )?
        )
        RCURLY
        {
          if ("map".equals(kind)) {
              $creator = NewObject._NewMapLiteral(typeArguments(t), pairs);
          } else if ("set".equals(kind)) {
              $creator = NewObject._NewSetLiteral(typeArguments(t), values);
          } else {
              $creator = NewObject._NewListLiteral(typeArguments(t), values);
          }
        }
      )
    ;

nameValue returns [NameValueParameter pair]
    : n=ident EQ v=expression { $pair = NameValueParameter._NameValueParameter($n.id, $v.e); }
    ;

// [SELECT ... FROM Object WHERE f = :expr] or [FIND ... RETURNING ...]: the text, the object and the binds
// (":30" as in LAST_N_DAYS:30 is no bind)
query returns [Expr e]
@init { List<Expr> binds = new ArrayList<>(); List<Identifier> object = new ArrayList<>(); boolean sosl = isWord(2, "find"); }
    : open=LBRACK q=queryTokens[binds, object, true] close=RBRACK
      {
        String raw = $q.start == $close ? "" : toString($q.start, input.get($close.getTokenIndex() - 1));
        $e = sosl ? Expr._SoslExpr(span($open), raw, binds) : Expr._SoqlExpr(span($open), raw, object.isEmpty() ? null : object.get(0), binds);
      }
    ;

queryTokens[List<Expr> binds, List<Identifier> object, boolean top]
@init { boolean from = false; }
    : ( COLON ( {input.LA(1) != INTEGER_LITERAL}?=> b=bindExpression { add(binds, $b.e); } )? { from = false; }
      | LPAREN queryTokens[binds, object, false] RPAREN { from = false; }
      | t=~(COLON | LPAREN | RPAREN | LBRACK | RBRACK)
        {
          if (from && object.isEmpty()) {
              object.add(getIdentifier($t));
          }
          from = top && $t.type == IDENTIFIER && "from".equalsIgnoreCase($t.text);
        }
      )*
    ;

bindExpression returns [Expr e]
    : MINUS u=primaryChain { $e = Expr._PrefixExpr(span($MINUS), PrefixOp.NEGATIVE, $u.e); }
    | p=primaryChain { $e = $p.e; }
    ;
