package BranoNia;

/** A cell expression that cannot be evaluated. */
class EvaluationException extends Exception
{
}
