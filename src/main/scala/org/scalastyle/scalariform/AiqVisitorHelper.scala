package org.scalastyle.scalariform

// Opens Scalastyle's package-private tree walk to checkers outside its package.
object AiqVisitorHelper {
  def visit[T](ast: Any, visitfn: Any => List[T]): List[T] = VisitorHelper.visit(ast, visitfn)
}
