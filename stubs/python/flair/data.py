# Stand-in for flair.data of the Flair NLP library: sentences of given tokens and their token labels.


class Label:
    def __init__(self, value):
        self.value = value


class Token:
    def __init__(self, text):
        self.text = text
        self._labels = {}

    def add_label(self, label_type, value):
        self._labels[label_type] = Label(value)

    def get_label(self, label_type, zero_tag_value='O'):
        """The label of this type, or one with zero_tag_value if the token has none."""
        return self._labels.get(label_type, Label(zero_tag_value))


class Sentence:
    """A sentence of the tokens given as the single-space-separated words of text."""

    def __init__(self, text, use_tokenizer=True):
        if use_tokenizer:
            raise ValueError('The flair stand-in does not tokenize; pass use_tokenizer=False')
        self.tokens = [Token(word) for word in text.split(' ')] if text else []

    def __iter__(self):
        return iter(self.tokens)

    def __len__(self):
        return len(self.tokens)
