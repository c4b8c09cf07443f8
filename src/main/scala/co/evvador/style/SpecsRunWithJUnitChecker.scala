package co.evvador.style

import org.scalastyle.scalariform.AiqVisitorHelper
import org.scalastyle.{PositionError, ScalariformChecker, ScalastyleError}
import scalariform.lexer.{Token, TokenType, Tokens}
import scalariform.parser._

class SpecsRunWithJUnitChecker extends ScalariformChecker {
  override def verify(ast: CompilationUnit): List[ScalastyleError] = {
    AiqVisitorHelper.visit(ast, localVisit)
  }

  // Flags templates that extend Specification but lack @RunWith(classOf[JUnitRunner])
  private def localVisit(any: Any): List[ScalastyleError] = {
    def visitChildren: List[ScalastyleError] = AiqVisitorHelper.visit(any, localVisit)

    any match {
      // Children are visited in every case, so templates nested inside a matched definition are
      // checked too.
      case FullDefOrDcl(annotations, _, tmplDef: TmplDef)  =>
        // Definitions that are not specifications contribute only errors found in their children.
        if (!isSpecification(tmplDef.templateInheritanceSectionOpt)) {
          return visitChildren
        }

        if (annotations.exists(annotationIsRunWithClassOfJUnitRunner))
          visitChildren
        else
          // The template's own error is placed ahead of any errors from nested templates.
          PositionError(tmplDef.name.offset) :: visitChildren
      case _ => visitChildren
    }
  }

  private def isSpecification(templateInheritanceSection: Option[TemplateInheritanceSection]) = {
    templateInheritanceSection.exists { section =>
      extractSuperTypes(section).exists(typeIsSpecification)
    }
  }

  private def extractSuperTypes(templateInheritanceSection: TemplateInheritanceSection): List[Type] = {
    templateInheritanceSection.templateParentsOpt.map { parents =>
      // Collects the type after `extends` plus each `with` type, so `extends Specification with
      // Mockito` yields two types, and either can match.
      List(parents.typeAndArgs._1) ++ parents.withTypesAndArgs.map(_._2)
    }.getOrElse(Nil)
  }

  private def typeIsSpecification(typeItem: Type) = {
    typeItem match {
      // Only a single-token type matches, so `Specification[T]` or a dotted path such as
      // `mutable.Specification` is not recognised.
      case Type(List(GeneralTokens(List(specification)))) if tokenIs(specification, "Specification") =>
        true
      case _ =>
        false
    }
  }

  private def annotationIsRunWithClassOfJUnitRunner(annotation: Annotation) = {
    annotation match {
      // Requires exactly one argument list, so `@RunWith` with no parentheses or with two lists
      // yields false.
      case Annotation(at, Type(List(GeneralTokens(List(runWith)))), List(arg), _)
        if tokenIs(at, Tokens.AT, "@") &&
          tokenIs(runWith, "RunWith") =>
        argumentExprsIsClassOfJUnitRunner(arg)
      case _ =>
        false
    }
  }

  private def argumentExprsIsClassOfJUnitRunner(argumentExprs: ArgumentExprs) = {
    argumentExprs match {
      case ParenArgumentExprs(lparen, List(Argument(Expr(List(callExpr)))), rparen)
        if tokenIs(lparen, Tokens.LPAREN, "(") &&
          tokenIs(rparen, Tokens.RPAREN, ")") =>
        callExprIsClassOfJUnitRunner(callExpr)
      case _ =>
        false
    }
  }

  private def callExprIsClassOfJUnitRunner(callExpr: ExprElement) = {
    callExpr match {
      // Accepts only a bare `classOf[...]` with no receiver, no value arguments and no trailing
      // underscore.
      case CallExpr(None, id, Some(typeExprElem), List(), None)
        if tokenIs(id, "classOf") =>
        typeExprElemIsJUnitRunner(typeExprElem)
      case _ =>
        false
    }
  }

  // Matches the type argument "[JUnitRunner]"
  private def typeExprElemIsJUnitRunner(typeExprElem: TypeExprElement) = {
    typeExprElem match {
      case TypeExprElement(List(
      GeneralTokens(List(leftBracket)),
      Type(List(GeneralTokens(List(junitRunner)))),
      GeneralTokens(List(rightBracket))
      ))
        if tokenIs(leftBracket, Tokens.LBRACKET, "[") &&
          tokenIs(junitRunner, "JUnitRunner") &&
          tokenIs(rightBracket, Tokens.RBRACKET, "]") =>
        true
      case _ =>
        false
    }
  }

  private def tokenIs(token: Token, tokenType: TokenType, text: String) = {
    // Both text and rawText must equal the expected spelling, so a token whose source form differs
    // from its decoded text is rejected.
    token.tokenType == tokenType && token.text == text && token.rawText == text
  }

  private def tokenIs(token: Token, text: String): Boolean = {
    // Scalariform gives ordinary identifiers, capitalised ones included, the VARID type.
    tokenIs(token, Tokens.VARID, text)
  }

  override protected val errorKey: String = SpecsRunWithJUnitChecker.errorKey
}

object SpecsRunWithJUnitChecker {
  val errorKey = "specs.run.with"
}
