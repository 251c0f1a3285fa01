/*
 * Supplies the selector objects that a SAC parser asks for while it reads a stylesheet.
 * Descendant, child, direct-adjacent, conditional, element and pseudo-element selectors are built
 * as this package's Impl classes, with the arguments passed on as given. Seven node kinds always
 * raise CSSException with SAC_NOT_SUPPORTED_ERR: any-node, root, negation, text, CDATA,
 * processing-instruction and comment. Namespaced element and pseudo-element selectors raise the
 * same error. The class holds no fields, so the order of calls does not matter.
 */
package com.steadystate.css.parser.selectors;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CharacterDataSelector;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.NegativeSelector;
import org.w3c.css.sac.ProcessingInstructionSelector;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorFactory;
import org.w3c.css.sac.SiblingSelector;
import org.w3c.css.sac.SimpleSelector;

public class SelectorFactoryImpl implements SelectorFactory {

	public ConditionalSelector createConditionalSelector(
		final SimpleSelector simpleSelector, final Condition condition) throws CSSException {
		
		// Neither argument is checked here, so a null selector or condition goes straight into the
		// new object.
		return new ConditionalSelectorImpl(simpleSelector, condition);
	}

	public SimpleSelector createAnyNodeSelector() throws CSSException {
		throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
	}

	public SimpleSelector createRootNodeSelector() throws CSSException {
		throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
	}

	public NegativeSelector createNegativeSelector(SimpleSelector simpleSelector)
		throws CSSException {
		
		throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
	}

	public ElementSelector createElementSelector(String namespaceURI, String tagName) throws CSSException {
		// Only selectors without a namespace are supported; any non-null namespaceURI fails before
		// an object is built.
		if (namespaceURI != null) {
			throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
		}
		return new ElementSelectorImpl(tagName);
	}

	public CharacterDataSelector createTextNodeSelector(String data) throws CSSException {
		throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
	}

	public CharacterDataSelector createCDataSectionSelector(String data)
		throws CSSException {
		
		throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
	}

	public ProcessingInstructionSelector createProcessingInstructionSelector(
		String target,String data) throws CSSException {
		
		throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
	}

	public CharacterDataSelector createCommentSelector(String data) throws CSSException {
		
		throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
	}

	public ElementSelector createPseudoElementSelector(String namespaceURI, String pseudoElement) throws CSSException {
		// Pseudo-elements follow the same rule as element selectors: a non-null namespaceURI is
		// refused.
		if (namespaceURI != null) {
			throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
		}
		return new PseudoElementSelectorImpl(pseudoElement);
	}


	public DescendantSelector createDescendantSelector(
		final Selector selector, final SimpleSelector simpleSelector)
		throws CSSException {
		
		return new DescendantSelectorImpl(selector, simpleSelector);
	}

	public DescendantSelector createChildSelector(
		final Selector selector, final SimpleSelector simpleSelector)
		throws CSSException {
		
		// The return type is DescendantSelector because the SAC interface fixes it; only the Impl
		// class chosen here tells a child combinator apart from a descendant one.
		return new ChildSelectorImpl(selector, simpleSelector);
	}

	public SiblingSelector createDirectAdjacentSelector(
		final short nodeType, final Selector selector, final SimpleSelector simpleSelector)
		throws CSSException {
		
		// nodeType is handed on without any check of its value.
		return new DirectAdjacentSelectorImpl(nodeType, selector, simpleSelector);
	}
}
