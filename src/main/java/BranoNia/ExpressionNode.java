package BranoNia;

/** A node of a WHERE expression. */
abstract class ExpressionNode
{
}
