# Stand-in for flair.models.SequenceTagger of the Flair NLP library. There is no trained model: the
# tagger labels the tokens of composite gene mentions by plain rules with the composite tags
#   A name token, S specifier (number, Greek letter, roman numeral or single letter after a name
#   part, "-" inside a name such as "IL-2"), J separator ("/", ",", ";", "to", "-" between parts),
#   C conjunction ("and", "or"), B opening and E closing bracket.
import re

GREEK = {'alpha', 'beta', 'gamma', 'delta', 'epsilon', 'zeta', 'eta', 'theta', 'iota', 'kappa', 'lambda',
         'mu', 'nu', 'xi', 'omicron', 'pi', 'rho', 'sigma', 'tau', 'upsilon', 'phi', 'chi', 'psi', 'omega'}
GREEK_LETTER = re.compile('[\u0391-\u03a9\u03b1-\u03c9]')
ROMAN_NUMERAL = re.compile('[IVX]+')


def _specifier(word, previous_tag):
    if word.isdigit() or word.lower() in GREEK or GREEK_LETTER.fullmatch(word):
        return True
    # "D" in "cyclin D" or "II" in "type II", but not "p" in "p53"
    return (len(word) == 1 and word.isalpha() or ROMAN_NUMERAL.fullmatch(word)) and previous_tag in ('A', 'S')


def _tag(words, i, previous_tag):
    word = words[i]
    if word in ('(', '[', '{', '<'):
        return 'B'
    if word in (')', ']', '}', '>'):
        return 'E'
    if word.lower() in ('and', 'or'):
        return 'C'
    if word in ('/', ',', ';', 'to'):
        return 'J'
    if word == '-':
        # "IL-2" and the "-4" of "IL-2/-4" keep the dash in the name; "Hoxa1-Hoxa5" and "ERK1-2" are split at it.
        following = words[i + 1] if i + 1 < len(words) else None
        attached = previous_tag == 'A' and following is not None and _specifier(following, 'S')
        return 'S' if attached or previous_tag == 'J' else 'J'
    return 'S' if _specifier(word, previous_tag) else 'A'


class SequenceTagger:
    label_type = 'composite'

    def __init__(self, model_path):
        self.model_path = model_path

    @classmethod
    def load(cls, model_path):
        """The model file is not read; any path gives the rule-based tagger."""
        return cls(model_path)

    def predict(self, sentences):
        for sentence in sentences:
            words = [token.text for token in sentence]
            previous_tag = None
            for i, token in enumerate(sentence):
                previous_tag = _tag(words, i, previous_tag)
                token.add_label(self.label_type, previous_tag)
